/*
 * Searches projects by name: it posts to the project search endpoint and converts the "data" array
 * of the reply into BaseSpaceModel nodes.
 */
package com.drametia.enterprisespace.service;

import com.alibaba.fastjson.JSONObject;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.util.OrbServiceUtil;
import com.drametia.support.http.HttpRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnterpriseSpaceService implements IEnterpriseSpaceService {
    private static final String SERVICE = "/project";
    private static final String SEARCH_PROJECT_METHOD = "/searchProject";


    public List<BaseSpaceModel> searchProject(String projectName) throws HttpRuntimeException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("projectName", projectName));
        // Every search sends statusType as the string "true".
        nameValuePairs.add(new BasicNameValuePair("statusType", "true"));
        String resultString = OrbServiceUtil.post(SERVICE + SEARCH_PROJECT_METHOD, nameValuePairs);
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultString);
            return JSONObject.parseArray(jsonObject.getString("data"), BaseSpaceModel.class);
        } catch (HttpRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRuntimeException("EnterpriseSpaceService.searchProject", "服务器返回信息错误", e.getMessage());
        }
    }
}
