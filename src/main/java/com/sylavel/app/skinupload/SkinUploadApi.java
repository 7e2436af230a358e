/*
 * Builds the JSON requests for uploading a skin, updating its status and deleting it, parses the
 * server's JSON replies, and writes a skin's metadata to an XML file. Every request uses one
 * envelope: msp holds a device header and params, whose pub entry names the service and whose
 * parameter array carries name/value objects. Each build method first stores its argument in
 * requestSource and then reads from that field, so the field holds the contents of the latest
 * build call. Replies that carry a configXml are parsed into a ContentInfo through one static
 * DocumentBuilder and a fresh XPath.
 */
package com.sylavel.app.skinupload;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import com.sylavel.app.home.contentinit.ContentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SkinUploadApi {
    /**
     * Shared by all instances and every parse call; it stays null if the static initializer could
     * not create it.
     */
    static DocumentBuilder documentBuilder;
    /**
     * Each build method sets this before reading any parameter value, so the most recent build
     * call decides its value.
     */
    private SkinContents requestSource;

    static {
        DocumentBuilder builder = null;
        // Namespace awareness is set before the builder is created, because factory settings only
        // affect builders made afterwards.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            builder = factory.newDocumentBuilder();
            documentBuilder = builder;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates the expression as an XPath string, so a missing node gives an empty string rather
     * than null.
     */
    private static String evaluateString(String expression, Document document, XPath xPath)
            throws XPathExpressionException {
        return (String) xPath.evaluate(expression, document, XPathConstants.STRING);
    }

    private static JSONObject buildDeviceHeader() throws JSONException {
        JSONObject header = new JSONObject();
        header.put("client", "");
        JSONObject device = new JSONObject();
        device.put("dvid", "0");
        device.put("firmware", Build.VERSION.RELEASE);
        // The model value is the manufacturer and the model joined by a tab: manufacturer A and
        // model B give A, a tab, then B.
        StringBuilder modelBuilder = new StringBuilder(String.valueOf(Build.MANUFACTURER));
        String model = modelBuilder.append("\t").append(Build.MODEL).toString();
        device.put("model", model);
        device.put("screen", "0");
        device.put("oid", "0");
        header.put("device", device);
        return header;
    }

    /**
     * Among the three request builders only servicename differs; paging is fixed at 10 items per
     * page, page 1.
     */
    private static JSONObject buildServiceParams(String serviceName) throws JSONException {
        JSONObject service = new JSONObject();
        service.put("sid", "CM0001");
        service.put("servicename", serviceName);
        service.put("wid", "");
        service.put("wversion", "");
        service.put("requestname", "");
        service.put("listcount", "10");
        service.put("currpageno", "1");
        return service;
    }

    private static JSONObject buildParam(String name, String value)
            throws JSONException {
        JSONObject param = new JSONObject();
        param.put("@name", name);
        param.put("$", value);
        return param;
    }

    // Escapes XML special characters in free text written into config.xml
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // Ampersands must be replaced first. Otherwise the & inside &lt; would be escaped again,
        // and a<b would become a&amp;lt;b instead of a&lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Overwrites the file at path with a single contents element. Its child tags match the XPath
     * paths that parseResponse reads, including parameters elements keyed by a name attribute.
     */
    public static void writeContents(String path, SkinContents contents) throws IOException {
        // Only name, description and author go through escapeXml; every other field is inserted as
        // it is, and any null field appears as the text null.
        String contentsXml = "<contents><mid>" + contents.mid + "</mid><ncd>" + contents.ncd + "</ncd><category>" + contents.category + "</category><bgtype>" + contents.bgType + "</bgtype><name>" + escapeXml(contents.name) + "</name><description>" + escapeXml(contents.description) + "</description><author>"
                + escapeXml(contents.author) + "</author><parameters name=\"top\">"
                + contents.top + "</parameters><parameters name=\"left\">" + contents.left
                + "</parameters><parameters name=\"width\">" + contents.width
                + "</parameters><parameters name=\"height\">" + contents.height + "</parameters>";
        // This writes videoContents, whereas buildUploadRequest sends videoContentsParam.
        String withVideo = contentsXml + "<videocontents>" + contents.videoContents + "</videocontents>";
        String withCcid = withVideo + "<ccid>" + contents.ccid + "</ccid>";
        String document = withCcid + "</contents>";
        // The writer starts as null so the finally block closes it only if it was created; a
        // failed write still closes the file and then rethrows.
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(new File(path));
            fileWriter.write(document);
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    // Returns -1000 when the expression does not yield a number
    private static int evaluateNumber(String expression, Document document, XPath xPath)
            throws XPathExpressionException {
        // A missing node, or text that XPath cannot read as a number, evaluates to NaN.
        double d = ((Double) xPath.evaluate(expression, document,
                XPathConstants.NUMBER)).doubleValue();
        if (!Double.isNaN(d)) {
            // The cast truncates toward zero: 12.7 becomes 12 and -3.9 becomes -3. Values outside
            // the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
            return (int) d;
        }
        return -1000;
    }

    /**
     * msp.result must contain code and msg, or getString throws JSONException. Contents are parsed
     * only when parseContents is true and both contents and config are present; otherwise config
     * stays null.
     */
    public final UploadResult parseResponse(JSONObject response, boolean parseContents)
            throws IOException, XPathExpressionException, JSONException, SAXException {
        JSONObject msp = new JSONObject(response.toString()).getJSONObject("msp");
        JSONObject result = msp.getJSONObject("result");
        UploadResult uploadResult = new UploadResult(this);
        uploadResult.code = result.getString("code");
        uploadResult.message = result.getString("msg");
        if (parseContents) {
            JSONObject contents = msp.optJSONObject("contents");
            if (contents != null) {
                JSONObject config = contents.optJSONObject("config");
                if (config != null) {
                    // contents and config are optional, but once config is present configXml is
                    // required, and its absence throws JSONException.
                    String configXml = config.getString("configXml");
                    ContentInfo contentInfo = new ContentInfo();
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    InputSource inputSource = new InputSource(new StringReader(configXml));
                    // Errors while parsing the XML reach the caller as SAXException or
                    // IOException.
                    Document document = documentBuilder.parse(inputSource);
                    // Each config element is copied into the setter on its line. UploadTask later
                    // reads mid back through getName, ncd through getThumbnailPath and author
                    // through getVideoPath.
                    contentInfo.setName(evaluateString("//mid/text()", document, xPath));
                    contentInfo.setThumbnailPath(evaluateString("//ncd/text()", document, xPath));
                    contentInfo.setDescription(evaluateString("//category/text()", document, xPath));
                    // Numeric elements go through evaluateNumber, so a missing or non-numeric
                    // ccid, feature or bgtype is stored as -1000.
                    contentInfo.setVersion(evaluateNumber("//ccid/text()", document, xPath));
                    contentInfo.setPageCount(evaluateNumber("//feature/text()", document, xPath));
                    contentInfo.setPagePath(evaluateString("//name/text()", document, xPath));
                    contentInfo.setModifiedAt(evaluateString("//videocontents/text()", document, xPath));
                    contentInfo.setThemePath(evaluateString("//description/text()", document, xPath));
                    contentInfo.setLayoutPath(evaluateString("//regDate/text()", document, xPath));
                    contentInfo.setVideoPath(evaluateString("//author/text()", document, xPath));
                    contentInfo.setDuration(evaluateNumber("//bgtype/text()", document, xPath));
                    // The four parameters elements are matched by their name attribute directly
                    // under the root contents element, which is the layout writeContents produces.
                    contentInfo.setShakeThreshold(evaluateNumber("/contents/parameters[@name='top']/text()", document, xPath));
                    contentInfo.setShakeCount(evaluateNumber("/contents/parameters[@name='left']/text()", document, xPath));
                    contentInfo.setSoundType(evaluateNumber("/contents/parameters[@name='width']/text()", document, xPath));
                    contentInfo.setStartPage(evaluateNumber("/contents/parameters[@name='height']/text()", document, xPath));
                    uploadResult.config = contentInfo;
                }
            }
        }
        return uploadResult;
    }

    /**
     * Asks the deleteMyboxContents service to remove an item, identified only by its content id.
     */
    public final JSONObject buildDeleteContentsRequest(SkinContents contents)
            throws JSONException {
        requestSource = contents;
        JSONObject request = new JSONObject();
        JSONObject header = buildDeviceHeader();
        request.put("header", header);
        JSONObject params = new JSONObject();
        JSONObject deleteContentsService = buildServiceParams("deleteMyboxContents");
        params.put("pub", deleteContentsService);
        JSONArray parameter = new JSONArray();
        // The parameter named mid carries contentId, which UploadTask fills from the upload reply,
        // not the local mid field.
        JSONObject mid = buildParam("mid", requestSource.contentId);
        parameter.put(mid);
        params.put("parameter", parameter);
        request.put("params", params);
        JSONObject root = new JSONObject();
        root.put("msp", request);
        return root;
    }

    /**
     * Asks updateUploadContentStatus to act on an item, passing contentId as mid together with
     * ncd; UploadTask fills both from the upload reply.
     */
    public final JSONObject buildUpdateStatusRequest(SkinContents contents)
            throws JSONException {
        requestSource = contents;
        JSONObject request = new JSONObject();
        JSONObject header = buildDeviceHeader();
        request.put("header", header);
        JSONObject params = new JSONObject();
        JSONObject updateContentsService = buildServiceParams("updateUploadContentStatus");
        params.put("pub", updateContentsService);
        JSONArray parameter = new JSONArray();
        JSONObject mid = buildParam("mid", requestSource.contentId);
        parameter.put(mid);
        JSONObject ncd = buildParam("ncd", requestSource.ncd);
        parameter.put(ncd);
        params.put("parameter", parameter);
        request.put("params", params);
        JSONObject root = new JSONObject();
        root.put("msp", request);
        return root;
    }

    /**
     * Builds the upload metadata: a constant cid followed by twelve values from contents, in a
     * fixed order with left placed before top.
     */
    public final JSONObject buildUploadRequest(SkinContents contents) throws JSONException {
        requestSource = contents;
        JSONObject request = new JSONObject();
        JSONObject header = buildDeviceHeader();
        request.put("header", header);
        JSONObject params = new JSONObject();
        JSONObject service = buildServiceParams("uploadContents");
        params.put("pub", service);
        JSONArray parameter = new JSONArray();
        JSONObject cid = buildParam("cid", "00001");
        parameter.put(cid);
        // Through buildParam, any null field among these produces a parameter object that holds
        // only @name.
        JSONObject ccid = buildParam("ccid", requestSource.ccid);
        parameter.put(ccid);
        JSONObject cc2id = buildParam("cc2id", requestSource.cc2id);
        parameter.put(cc2id);
        JSONObject openyn = buildParam("openyn", requestSource.openYn);
        parameter.put(openyn);
        JSONObject ncd = buildParam("ncd", requestSource.ncd);
        parameter.put(ncd);
        JSONObject name = buildParam("name", requestSource.name);
        parameter.put(name);
        JSONObject description = buildParam("description", requestSource.description);
        parameter.put(description);
        JSONObject bgtype = buildParam("bgtype", requestSource.bgType);
        parameter.put(bgtype);
        JSONObject videocontents = buildParam("videocontents", requestSource.videoContentsParam);
        parameter.put(videocontents);
        JSONObject left = buildParam("left", requestSource.left);
        parameter.put(left);
        JSONObject top = buildParam("top", requestSource.top);
        parameter.put(top);
        JSONObject width = buildParam("width", requestSource.width);
        parameter.put(width);
        JSONObject height = buildParam("height", requestSource.height);
        parameter.put(height);
        params.put("parameter", parameter);
        request.put("params", params);
        JSONObject root = new JSONObject();
        root.put("msp", request);
        return root;
    }
}
