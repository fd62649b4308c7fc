/*
 * Provides a search box over the enterprise space tree. Typing a key collects the root and every
 * folder or project beneath it in depth-first order, sorted by comparator, and keeps those whose
 * name contains the key. Stepping through the matches expands and selects each one in the tree.
 * doKeyWordChange builds the match list and sets its count before handing the key to the parent.
 * doMove uses the inherited current position to pick a match, then rebuilds the list with the
 * inherited searchKey.
 */
package com.drametia.enterprise.space;

import com.drametia.basic.ui.widget.HSearchComposite;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileComparator;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

public class SpaceTreeSearchComposite extends HSearchComposite {
    private EnterpriseSpaceTreeComposite enterpriseSpaceTreeComposite;
    private EnterpriseSpaceFileComparator comparator = new EnterpriseSpaceFileComparator();

    public SpaceTreeSearchComposite(EnterpriseSpaceTreeComposite parent) {
        super(parent, "请输入名称过滤", false);
        this.enterpriseSpaceTreeComposite = parent;
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
    }

    /**
     * Matches in tree order. It is null until the first key change and empty when the key is
     * blank.
     */
    private List<BaseSpaceModel> allTreeItems = null;

    @Override
    protected void doKeyWordChange(String text) {
        // A blank key matches nothing rather than everything, so the total becomes zero.
        if (StringUtil.isStringEmptyOrNull(text)) {
            allTreeItems = new ArrayList<>();
        } else {
            EnterpriseSpaceFileRootModel rootModel = OrbServiceManager.getRootModel();
            allTreeItems = getAllTreeItems(rootModel);
            // Matching here is case-sensitive, unlike TableCompositeFilter.
            allTreeItems = filter(allTreeItems, text);
        }
        setTotal(allTreeItems.size());
        super.doKeyWordChange(text);
    }

    /**
     * The root is always added whatever its kind. Sorting aside, a root R holding folder A (with
     * file f and project P inside) and file g yields [R, A, P] before filtering.
     */
    private List<BaseSpaceModel> getAllTreeItems(BaseSpaceModel rootModel) {
        List<BaseSpaceModel> models = new ArrayList<>();
        models.add(rootModel);
        List<BaseSpaceModel> items = rootModel.getItems();
        addChild(items, models);
        return models;
    }

    private void addChild(List<BaseSpaceModel> items, List<BaseSpaceModel> models) {
        if (CollectionUtil.isEmpty(items)) {
            return;
        }
        // Each child list is sorted in place with EnterpriseSpaceFileComparator and the tree
        // viewer, so matches are numbered in that sibling order, with parents before their
        // children.
        Collections.sort(items, new Comparator<BaseSpaceModel>() {
            @Override
            public int compare(BaseSpaceModel e1, BaseSpaceModel e2) {
                return comparator.compare(enterpriseSpaceTreeComposite.getTrvFolder(), e1, e2);
            }
        });
        for (BaseSpaceModel enterpriseSpaceFileModel : items) {
            // Files are neither listed nor descended into; only folders and projects are.
            if (enterpriseSpaceFileModel.isFolder() || enterpriseSpaceFileModel.isProject()) {
                models.add(enterpriseSpaceFileModel);
                List<BaseSpaceModel> nextItems = enterpriseSpaceFileModel.getItems();
                addChild(nextItems, models);
            }
        }
    }

    /**
     * Removes entries from the given list itself and returns that same list.
     */
    private List<BaseSpaceModel> filter(List<BaseSpaceModel> items, String key) {
        Iterator<BaseSpaceModel> iterator = items.iterator();
        while (iterator.hasNext()) {
            BaseSpaceModel next = iterator.next();
            String name = next.getName();
            // Nameless entries can never match, and dropping them first keeps contains from being
            // called on null.
            if (StringUtil.isStringEmptyOrNull(name)) {
                iterator.remove();
                continue;
            }
            if (!name.contains(key)) {
                iterator.remove();
            }
        }
        return items;
    }

    @Override
    protected void doMove(boolean up) {
        super.doMove(up);
        // current is used as a one-based position into allTreeItems, and zero means no match is
        // selected, so nothing is expanded.
        if(current==0) {
            return;
        }
        BaseSpaceModel baseItem = allTreeItems.get(current-1);
        enterpriseSpaceTreeComposite.getTrvFolder().expandToLevel(baseItem, 1);
        enterpriseSpaceTreeComposite.getTrvFolder().setSelection(new TreeSelection(new TreePath(new Object[] {baseItem})));
        // After expanding and selecting, the list is rebuilt from the root model and the item's
        // new position is found with indexOf. If it is no longer among the matches, the position
        // falls back to zero.
        allTreeItems = getAllTreeItems(OrbServiceManager.getRootModel());
        allTreeItems = filter(allTreeItems, searchKey);
        int index = allTreeItems.indexOf(baseItem);
        setTotalAndCurrentIndex(allTreeItems.size(), index == -1 ? 0 : index+1);
        upateNumInfo();
    }
}
