/*
 * Deletes the selected enterprise space file or folder. It first checks the type, the edit-folder
 * permission on the item's project and parent folder, whether the project is open, and the user's
 * confirmation. It then asks the server to delete non-local items and removes the local copy.
 * Every path past the confirmation ends with the inherited run; the earlier refusals and a
 * declined confirmation return without it.
 */
package com.drametia.enterprise.space.action;

import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.AuthorityType;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.support.http.HttpRuntimeException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;
import org.eclipse.swt.graphics.Image;

public class DeleteAction extends EnterpriseSpaceFileBaseAction {

    public DeleteAction(Viewer viewer, IEnterpriseSpaceExplor refresh) {
        super(viewer, refresh);
    }

    @Override
    public void run() {
        BaseSpaceModel selectModel = getSelectFileModel();
        // An empty selection fails this check too, since instanceof is false for null, and gets
        // the prompt.
        if (!(selectModel instanceof EnterpriseSpaceFileModel)) {
            openInfomation("删除文件夹/文件", "请选择要删除的文件夹或者文件。");
            return;
        }
        // Edit rights are required on the parent folder the item sits in, found by
        // getLastParentFolderId, rather than on the item itself.
        if (!hasAutority(selectModel.getProjectId(), getLastParentFolderId(selectModel), AuthorityType.EDIT_FOLDER)) {
            return;
        }
        EnterpriseSpaceFileModel selectFileModel = (EnterpriseSpaceFileModel) selectModel;
        if (projectIsOpen(selectFileModel, "删除文件夹/文件")) {
            return;
        }
        if (openConfirm("是否删除" + (selectFileModel.isFolder() ? "文件夹：" : "文件：") + selectFileModel.getName()
                + "\n<color=255,0,0>(注意：删除文件夹或者文件会同步删除本地缓存。)</color>")) {
            // Models that exist only locally skip the server call. A false result from the server,
            // like an HttpRuntimeException (which also shows its message), returns and leaves the
            // local cache untouched.
            if(!selectFileModel.isLocal()) {
                try {
                    if (!OrbServiceManager.deleteFileOrFolder(selectFileModel)) {
                        super.run();
                        return;
                    }
                } catch (HttpRuntimeException e) {
                    Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", e.getDescription());
                    super.run();
                    return;
                }
            }
            // Reached only for local-only models and after a successful server delete, so the
            // cache is removed only once the server call has succeeded or was not needed.
            deleteLocalFile(selectFileModel);
            super.run();
        }
    }

    public String getText() {
        // The & marks D as the action's mnemonic.
        return "删除(&D)";
    }

    public ImageDescriptor getImageDescriptor() {
        // Falls back to the inherited descriptor when the icon cannot be loaded.
        Image dirImage = ImageUtil.getImage("删除.png");
        if (dirImage != null) {
            return ImageDescriptor.createFromImage(dirImage);
        }
        return super.getImageDescriptor();
    }
}
