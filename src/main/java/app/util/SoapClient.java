/*
 * Sends SOAP 1.1 calls over HTTP POST to a service under the app's server URL and keeps the raw
 * response text. invoke serializes alternating name/value arguments into XML elements by
 * reflection, wraps them in an envelope and stores the reply. getResult then reflectively parses
 * the element named method name plus "Result" into a requested type. Calls must go constructor,
 * then invoke, then getResult, because methodName and response are shared fields that each invoke
 * overwrites.
 */
package app.util;

import android.content.Context;

import app.bridge.AppUtil;
import app.bridge.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SoapClient {
    private URL endpoint;
    private String response;
    private String methodName;
    private String serviceName;
    private String baseUrl;

    public SoapClient(Context context, String pServiceName) {
        try {
            baseUrl = AppUtil.getServerUrl(context, true);
            serviceName = pServiceName;
            // If the URL is malformed, the exception is only printed and endpoint stays null, so
            // invoke fails when it first reads endpoint.
            endpoint = new URL(baseUrl + "/" + serviceName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings, boxed numbers and other java.lang values become escaped text. Dates become
     * "yyyy-MM-dd HH:mm:ss Z". Arrays become repeated elements named after the component type. Any
     * other object becomes one element per declared field, recursing into each value. A null value
     * throws NullPointerException at getClass.
     */
    private String serializeObject(Object entity) throws IllegalAccessException {
        String result = "";

        Class<?> clas = entity.getClass();

        if (clas.isPrimitive())
            result = escapeXml(entity.toString());
        else if (clas.getName().contains("java.lang.")) {
            result = escapeXml(entity.toString());
        } else if (clas.getName().equals("java.util.Date")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            result = df.format(((java.util.Date) entity));
        } else if (clas.isArray()) {
            // For String[] the class name "[Ljava.lang.String;" yields "String", so {"a","b"}
            // becomes "<String>a</String><String>b</String>"; primitive arrays fail the Object[]
            // cast.
            String typename = clas.getName().substring(clas.getName().lastIndexOf(".") + 1).replace(";", "");
            Object[] entityArray = (Object[]) entity;
            for (int i = 0; i < entityArray.length; i++) {
                result += "<" + typename + ">";
                result += serializeObject(entityArray[i]);
                result += "</" + typename + ">";
            }
        }else {
            for (int i = 0, len = clas.getDeclaredFields().length; i < len; i++) {
                result += "<" + clas.getDeclaredFields()[i].getName() + ">";
                result += serializeObject(clas.getDeclaredFields()[i].get(entity));
                result += "</" + clas.getDeclaredFields()[i].getName() + ">";
            }
        }

        return result;
    }

    /**
     * Replaces the five XML special characters with entities, for example "a<b" becomes "a&lt;b";
     * all other characters pass through unchanged.
     */
    private static String escapeXml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Arguments alternate name, value: ("id", 5, "name", "x") gives "<id>5</id><name>x</name>",
     * and a trailing name without a value is dropped.
     */
    private String serializeParams(Object... values) throws IllegalAccessException {
        String result = "";
        String valueName = "";

        for (int i = 0; i < values.length; i++) {
            if (i % 2 == 0) {
                valueName = values[i].toString();
            } else {
                result += "<" + valueName + ">";
                result += serializeObject(values[i]);
                result += "</" + valueName + ">";
            }
        }

        return result;
    }

    /**
     * Appends "\n" after every line, including the last; it decodes with the platform default
     * charset and always closes the stream, returning whatever was read before an IOException.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private Object parseValue(String response, String valueName, Class<?> clas) throws IllegalAccessException, InstantiationException {
        Logger.logInfo("getVariableValue : " + valueName);


        // Skips the opening tag: for "<xResult>42</xResult>" and name "xResult" (length 7), the
        // tag starts at 0, so content starts at 9 and the closing tag at 11, giving "42".
        int firstIndex = response.indexOf("<" + valueName + ">") + (valueName.length() + 2);
        int lastIndex = response.indexOf("</" + valueName + ">");

        String value = "";

        // Only the first occurrence of each tag is used; a missing closing tag yields an empty
        // value.
        if (lastIndex == -1) {
            value = "";
        } else {
            value = response.substring(firstIndex, lastIndex);
        }

        // The target type is chosen by substrings of the lowercased class name, so
        // "java.lang.String" matches "string"; empty text for double or int throws
        // NumberFormatException.
        if (clas.getName().toLowerCase().contains("string")) {
            return value;
        } else if (clas.getName().toLowerCase().contains("double")) {
            return Double.parseDouble(value);
        } else if (clas.getName().toLowerCase().contains("date")) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The "T" separator of xsd:dateTime text is turned into a space, and
                // SimpleDateFormat.parse ignores text after the seconds, such as fractions or a
                // zone.
                return originalFormat.parse(value.replace("T", " "));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (clas.getName().toLowerCase().contains("boolean")) {
            // Yields true only for "true" in any letter case; empty or other text gives false.
            return Boolean.parseBoolean(value);
        } else if (clas == int.class || clas == Integer.class) {
            return Integer.parseInt(value);
        } else if (clas.isArray()) {
            if (value.isEmpty()) {
                return Array.newInstance(clas.getComponentType(), 0);
            }
            String typename = clas.getName().substring(clas.getName().lastIndexOf(".") + 1).replace(";", "");
            // Splitting on the closing tag drops it and any trailing empty piece, so
            // "<String>a</String><String>b</String>" gives two pieces, each re-closed below so the
            // recursive call finds both tags.
            String[] elementArray = value.split("</" + typename + ">");

            Object childArray = Array.newInstance(clas.getComponentType(), elementArray.length);
            for (int i = 0; i < elementArray.length; i++) {
                elementArray[i] += "</" + typename + ">";
                Array.set(childArray, i, parseValue(elementArray[i], typename, clas.getComponentType()));
            }
            return childArray;
        } else {
            // Needs an accessible no-argument constructor; each declared field is then filled by
            // searching this element's inner text for a tag with the field's name.
            Object child = clas.newInstance();

            for (int i = 0; i < clas.getDeclaredFields().length; i++) {
                Field f = clas.getDeclaredFields()[i];
                f.set(child, parseValue(value, f.getName(), clas.getDeclaredFields()[i].getType()));
            }

            return child;
        }
    }


    public void invoke(String pMethodName, Object... values)
            throws IOException, IllegalAccessException {

        methodName = pMethodName;


        Logger.logInfo("############################################## MGM CONNECTION INFO START ##############################################");
        Logger.logInfo("MGM CONNECTION URL \t\t\t\t\t -> : " + endpoint.toString());
        Logger.logInfo("MGM CONNECTION METHOD \t\t\t\t\t -> : " + methodName);
        // serializeParams runs again below for the body, so every argument is serialized twice per
        // call.
        Logger.logInfo("MGM CONNECTION PARAMS \t\t\t\t\t -> : " + serializeParams(values));
        Logger.logInfo("MGM CONNECTION PULL URL \t\t\t\t\t -> : " + baseUrl + "/" + pMethodName);

        String serverUrl = baseUrl;
        String soapAction = serverUrl;

        if (endpoint.getProtocol().toLowerCase().equals("https")) {
            serverUrl = baseUrl;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(endpoint.toString());
        httpClient.getParams().setParameter("http.connection.timeout", 2000);// 2초 후 Time out
        // Read waits are capped at the same 2000 ms as connecting.
        httpClient.getParams().setParameter("http.socket.timeout", 2000);

        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                "<" + pMethodName + " xmlns=\"" + serverUrl + "/" + "\">";

        body += serializeParams(values);
        body += "</" + pMethodName + ">" +
                "</soap:Body>" +
                "</soap:Envelope>";

        post.setEntity(new StringEntity(body, "UTF-8"));
        post.setHeader("Content-Type", "text/xml; charset=utf-8");
        post.setHeader("SOAPAction", soapAction + "/" + pMethodName);

        // A blocking network call, so on Android it must run off the main thread or it throws
        // NetworkOnMainThreadException.
        InputStream responseStream = httpClient.execute(post).getEntity().getContent();

        // A null content stream is recorded as the literal text "ERROR", which getResult then
        // parses like any other response.
        response = (responseStream != null) ? readStream(responseStream) : "ERROR";

        Logger.logInfo("WebService result : : " + response);

    }

    /**
     * For invoke("GetUser") it reads the "GetUserResult" element; called before any invoke,
     * response is null and parseValue throws NullPointerException.
     */
    public Object getResult(Class<?> clas) throws IllegalAccessException, InstantiationException {
        return parseValue(response, methodName + "Result", clas);
    }
}
