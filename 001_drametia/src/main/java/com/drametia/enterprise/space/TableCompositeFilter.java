/*
 * Filters a viewer by a name fragment: with no fragment every element passes, and otherwise only
 * non-folder EnterpriseSpaceFileModel elements whose name contains the fragment, ignoring case,
 * are shown.
 */
package com.drametia.enterprise.space;

import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.support.tools.StringUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TableCompositeFilter extends ViewerFilter {
    private String filterName;

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (StringUtil.isEmpty(filterName)) {
            return true;
        } else {
            // While a fragment is set, other element types and all folders are hidden.
            if (!(element instanceof EnterpriseSpaceFileModel)) {
                return false;
            }
            EnterpriseSpaceFileModel enterpriseSpaceFileModel = (EnterpriseSpaceFileModel) element;
            if (enterpriseSpaceFileModel.isFolder()) {
                return false;
            }
            String name = enterpriseSpaceFileModel.getName();
            if (StringUtil.isEmpty(name)) {
                return false;
            }
            // Both sides are lower-cased, so the fragment "Plan" matches a name such as
            // "site_plan".
            if (name.toLowerCase().contains(filterName.toLowerCase())) {
                return true;
            }
            return false;
        }
    }

}
