/*
 * Sends authorised HTTP GET and POST requests to paths under the ORB root path from
 * OrbPropertyUtil, and returns the response body as a string or writes it to a file. Public
 * methods build a body (a URL-encoded form from a name/value list, or multipart from a map) and
 * pass it to a request builder that sets the timeouts and headers. The request then goes to
 * clientExecute or an inline copy of it, which checks the HTTP status and the JSON "code" field
 * and closes the client. Each call opens its own client, so no connection is shared between calls.
 * Failures are thrown as HttpRuntimeException, named after the last path segment of the relative
 * url.
 */
package com.drametia.enterprisespace.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.constants.file.OrbPropertyUtil;
import com.drametia.atom.cost.business.intf.IPrivilegeService;
import com.drametia.atom.systemparam.GlobalParams;
import com.drametia.support.http.HttpRuntimeException;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.FileUtil;
import com.drametia.support.tools.IOUtil;
import com.drametia.support.tools.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Description of the class 连接orb的http client工具类
 */
public class OrbServiceUtil {
    /**
     * Socket (read) timeout in milliseconds, used by all three request builders; the connect
     * timeout comes from getLoginTimeOut instead.
     */
    private static int SOCKET_TIME_OUT=10000;

    /**
     * Reads orbLoginTimeOut as minutes and converts it to milliseconds, e.g. "0.5" gives 0.5 * 60
     * * 1000 = 30000; a value NumberUtil.isDouble rejects falls back to 2000 ms.
     */
    public static int getLoginTimeOut() {
        String time = GlobalParams.getParams().getProperty("orbLoginTimeOut");
        if (NumberUtil.isDouble(time)) {
            return (int) (Double.valueOf(time) * 60 * 1000);
        }
        return 2000;
    }

    /**
     * 获取秘钥
     *
     * @return
     */
    public static String getToken() {
        // With no privilege service available, the Authorization header is set to an empty string
        // rather than left off.
        IPrivilegeService uiService = ServiceFactory.createService(IPrivilegeService.class);
        if (uiService == null) {
            return "";
        }
        return uiService.getCurToken();
    }

    /**
     * post 方式上传文件
     *
     * @param url
     * @param parameters
     * @return
     * @throws HttpRuntimeException
     */
    public static String upLoadpost(final String url, final List<NameValuePair> parameters) throws HttpRuntimeException {
        // Sends the list as a UTF-8 URL-encoded form body, with an Accept header of text/plain.
        return upLoadpost(url,getEntity(parameters));
    }

    /**
     * post 方式上传文件
     *
     * @param url
     * @param parameters
     * @return
     * @throws HttpRuntimeException
     */
    public static String upLoadpost(final String url, final Map<String, Object> parameters) throws HttpRuntimeException {
        // Sends the map as a multipart body; a null or empty map yields a null entity, so the POST
        // is sent with no body.
        return upLoadpost(url,getEntityByMap(parameters));
    }

    /**
     * The relative url is joined onto the ORB root path for the request, but the relative form is
     * what clientExecute uses to name errors.
     */
    private static String upLoadpost(final String url,HttpEntity entity) throws HttpRuntimeException {
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost post = getUpLoadpostHttpPost(FileUtil.buildURL(OrbPropertyUtil.getMainInstance()
                .getOrb_root_path(), url));
        post.setEntity(entity);
        return clientExecute(url, client, post);
    }

    /**
     * Same as getHttpPost except that Accept is text/plain instead of application/json.
     */
    private static HttpPost getUpLoadpostHttpPost(String url) {
        HttpPost post = new HttpPost(url);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(SOCKET_TIME_OUT)
                .setConnectTimeout(getLoginTimeOut()).build();// 设置请求和传输超时时间
        post.setConfig(requestConfig);
        post.setHeader("Accept", "text/plain");
        post.setHeader("Authorization", getToken());
        return post;
    }

    public static String post(String url, List<NameValuePair> parameters) throws HttpRuntimeException {
        return post(url, getEntity(parameters));
    }


    public static String post(String url, Map<String, Object> parameters) throws HttpRuntimeException {
        return post(url, getEntityByMap(parameters));
    }

    private static String post(String url, HttpEntity entity) throws HttpRuntimeException {
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost post = getHttpPost(FileUtil.buildURL(OrbPropertyUtil.getMainInstance()
                .getOrb_root_path(), url));
        post.setEntity(entity);
        return clientExecute(url, client, post);
    }

    /**
     * 获取entity,用于文件上传
     *
     * @param parameters
     * @return
     */
    private static HttpEntity getEntityByMap(Map<String, Object> parameters) {
        // Callers set this null entity on the POST as it is, so no body is sent.
        if (CollectionUtil.isMapEmpty(parameters)) {
            return null;
        }
        Set<Map.Entry<String, Object>> entrySet = parameters.entrySet();
        // Browser-compatible mode with UTF-8, so part names and file names are written in UTF-8.
        MultipartEntityBuilder httpEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
        for (Map.Entry<String, Object> entry : entrySet) {
            Object value = entry.getValue();
            String name = entry.getKey();
            // Null values produce no part at all.
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                // Strings are sent as they are, not JSON-quoted: "abc" stays abc.
                httpEntity.addTextBody(name, (String) value, ContentType.APPLICATION_JSON);
            } else if (value instanceof Collection<?>) {
                // Each element becomes its own part under the same name, e.g. a three-element list
                // gives three parts called name; an empty collection gives none.
                for (Object obj : (Collection<?>) value) {
                    httpEntity.addTextBody(name, JSONObject.toJSONString(obj), ContentType.APPLICATION_JSON);
                }
            } else if (value instanceof File) {
                // File parts are labelled application/json whatever the file holds.
                httpEntity.addPart(name, new FileBody((File) value, ContentType.APPLICATION_JSON));
            } else {
                // Any other object is serialized to JSON text with fastjson.
                httpEntity.addTextBody(name, JSONObject.toJSONString(value), ContentType.APPLICATION_JSON);
            }
        }
        return httpEntity.build();
    }

    /**
     * 获取entity
     *
     * @param parameters
     * @return
     */
    private static HttpEntity getEntity(List<NameValuePair> parameters) {
        // Names and values are percent-encoded as UTF-8, and a Content-Encoding header of UTF-8 is
        // set as well.
        StringEntity stringEntity = new UrlEncodedFormEntity(parameters, Consts.UTF_8);
        stringEntity.setContentEncoding("UTF-8");
        return stringEntity;
    }

    private static HttpPost getHttpPost(String url) {
        HttpPost post = new HttpPost(url);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(SOCKET_TIME_OUT)
                .setConnectTimeout(getLoginTimeOut()).build();// 设置请求和传输超时时间
        post.setConfig(requestConfig);
        post.setHeader("Accept", "application/json");
        post.setHeader("Authorization", getToken());
        return post;
    }

    /**
     * Adds the parameters to the query string and returns the body once clientExecute has accepted
     * it.
     */
    public static String get(String url, List<NameValuePair> parameters) throws HttpRuntimeException {
        CloseableHttpClient client = HttpClients.createDefault();
        HttpGet httpGet = null;
        try {
            httpGet = getHttpGet(FileUtil.buildURL(OrbPropertyUtil.getMainInstance().getOrb_root_path(), url), parameters);
        } catch (URISyntaxException e) {
            // A URL that cannot be parsed into a URI is reported as HttpRuntimeException, not
            // URISyntaxException.
            throw createHttpRuntimeException(url, "创建HttpGet异常", e.getMessage());
        }
        httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Authorization", getToken());
        return clientExecute(url, client, httpGet);
    }

    /**
     * 下载文件
     *
     * @param url
     * @param parameters
     * @param desFile
     */
    public static void get(String url, List<NameValuePair> parameters, File desFile) {
        // Writes the body to desFile, replacing its contents. If the saved file parses as JSON
        // whose code is 1000 or more, the call then throws; a file that is not JSON is left in
        // place and the method returns normally.
        CloseableHttpClient client = HttpClients.createDefault();
        HttpGet httpGet = null;
        try {
            httpGet = getHttpGet(FileUtil.buildURL(OrbPropertyUtil.getMainInstance().getOrb_root_path(), url), parameters);
        } catch (URISyntaxException e) {
            throw createHttpRuntimeException(url, "创建HttpGet异常", e.getMessage());
        }
        httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Authorization", getToken());
        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream input = entity == null ? null : entity.getContent();
            // A missing entity or content stream is reported as empty content before the status is
            // checked.
            if (input == null) {
                throw createHttpRuntimeException(url, "服务器返回空内容", "服务器返回空内容");
            }
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200 is rejected with a fixed source name and message.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                throw new HttpRuntimeException("EnterpriseSpaceService.searchProject", "服务器返回信息错误", "服务器返回信息错误");
            }
            if (statusLine != null && statusLine.getStatusCode() >= 1000) {
                throw createHttpRuntimeException(url, convertStreamToString(input), statusLine.getStatusCode());
            }
            FileUtils.copyInputStreamToFile(entity.getContent(), desFile);
            JSONObject jsonObject = null;
            try {
                String content = FileUtils.readFileToString(desFile);
                jsonObject = JSONObject.parseObject(content);
            } catch (JSONException e) {
                //不是json文本时无法转为json对象，直接返回
                return;
            }
            // If parsing yields no object, result stays "0", which is under the threshold, so the
            // download counts as a success.
            String result = "0";
            if (jsonObject != null) {
                result = jsonObject.getString("code");
            }
            // E.g. code "1001" becomes 1001.0 >= 1000, so the response's description is thrown;
            // "0" or "200" passes.
            if (NumberUtil.isDouble(result) && Double.valueOf(result) >= 1000) {
                throw createHttpRuntimeException(url, jsonObject.getString("description"), result);
            }
        } catch (ClientProtocolException e) {
            // The source name is the url from its last slash on, e.g. "a/b/list" gives "/list".
            throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), "连接服务器失败", e.getMessage());
        } catch (IOException e) {
            throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), "IO异常", e.getMessage());
        } finally {
            // Runs on success and on every exception path, so the client is always closed here.
            closeClient(client);
        }
    }

    /**
     * Reads the whole body as UTF-8 text and requires it to parse as a JSON object whose code is
     * absent, non-numeric or under 1000; it returns the raw body text, not the parsed object, so
     * callers parse it again.
     */
    private static String clientExecute(String url, CloseableHttpClient client, HttpRequestBase httpRequestBase) {
        try {
            HttpResponse response = client.execute(httpRequestBase);
            HttpEntity entity = response.getEntity();
            InputStream input = entity == null ? null : entity.getContent();
            if (input == null) {
                throw createHttpRuntimeException(url, "服务器返回空内容", "服务器返回空内容");
            }
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                throw new HttpRuntimeException("EnterpriseSpaceService.searchProject", "服务器返回信息错误", "服务器返回信息错误");
            }
            if (statusLine != null && statusLine.getStatusCode() >= 1000) {
                throw createHttpRuntimeException(url, convertStreamToString(input), statusLine.getStatusCode());
            }
            String content = convertStreamToString(input);
            JSONObject jsonObject = JSONObject.parseObject(content);
            // An empty body parses to null and is reported as empty content.
            if (jsonObject == null) {
                throw createHttpRuntimeException(url, "服务器返回空内容", "服务器返回空内容");
            }
            String result = jsonObject.getString("code");
            if (NumberUtil.isDouble(result) && Double.valueOf(result) >= 1000) {
                throw createHttpRuntimeException(url, jsonObject.getString("description"), result);
            }
            return content;
        } catch (JSONException e) {
            throw createHttpRuntimeException(url, "服务器返回信息错误", e.getMessage());
        } catch (ClientProtocolException e) {
            throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), "连接服务器失败", e.getMessage());
        } catch (IOException e) {
            throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), "IO异常", e.getMessage());
        } finally {
            // The body has already been read into a string by this point, so closing the client
            // does not lose the result.
            closeClient(client);
        }
    }

    /**
     * Takes the message from the body's "description" field. Any parse failure, including a body
     * that is not a JSON object, falls back to a fixed message. It throws instead of returning.
     */
    private static HttpRuntimeException createHttpRuntimeException(String url, String content, int statusCode) {
        String description = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            description = jsonObject.getString("description");
        } catch (Exception e) {
            description = "服务器返回信息错误";
        }
        throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), description, "服务器返回信息错误");
    }

    /**
     * Throws the exception itself; the return type only lets callers write throw in front of the
     * call.
     */
    public static HttpRuntimeException createHttpRuntimeException(String url, String description, String message) {
        throw new HttpRuntimeException(url.substring(url.lastIndexOf("/"), url.length()), description, message);
    }

    /**
     * Consumes the whole stream; a read failure becomes HttpRuntimeException.
     */
    private static String convertStreamToString(InputStream is) {
        try {
            return IOUtil.readStreamAsString(is, "UTF-8");
        } catch (IOException e) {
            throw new HttpRuntimeException("convertStreamToString", "IO异常", e.getMessage());
        }
    }

    /**
     * Errors on close are swallowed so they cannot replace a result or an exception already on its
     * way out.
     */
    private static void closeClient(CloseableHttpClient client) {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * setParameters replaces any query already in url with the given list, which URIBuilder then
     * encodes into the URI.
     */
    private static HttpGet getHttpGet(String url, List<NameValuePair> parameters) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        builder.setParameters(parameters);
        HttpGet httpGet = new HttpGet(builder.build());
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(SOCKET_TIME_OUT)
                .setConnectTimeout(getLoginTimeOut()).build();// 设置请求和传输超时时间
        httpGet.setConfig(requestConfig);
        return httpGet;
    }
}
