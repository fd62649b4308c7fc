/*
 * Contract for searching projects by name, returning them as BaseSpaceModel nodes.
 */
package com.drametia.enterprisespace.service;

import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.support.http.HttpRuntimeException;

import java.util.List;

public interface IEnterpriseSpaceService {
    public List<BaseSpaceModel> searchProject(String projectName) throws HttpRuntimeException;
}
