/*
 * Sends one text per call to the web translation service as a form-encoded POST and reads the JSON
 * answer. The first translation's translatedText is returned, while an error status or an answer
 * without data becomes an IOException. The service URL can be replaced, which lets tests aim it at
 * a local stub.
 */
package edu.kit.aifb.nlp.translation;

import edu.kit.aifb.nlp.Language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Client of the web translation service (Cloud Translation v2 request and JSON answer).
 */
public class GoogleTranslate {
	static Logger logger = Logger.getLogger(GoogleTranslate.class);

	public static final String DEFAULT_SERVICE_URL = "https://translation.googleapis.com/language/translate/v2";

	private String serviceUrl = DEFAULT_SERVICE_URL;
	private String key;

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	@Required
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Throws an IOException with the service's message when it answers an error.
	 */
	public String translate(String text, Language from, Language to) throws IOException {
		logger.debug("Translating from " + from + " to " + to + ": " + text);
		// Language prints its lower-case code, so an English-to-German call sends
		// source=en&target=de; a null key is sent as an empty value.
		String body = "q=" + URLEncoder.encode(text, "UTF-8") + "&source=" + from + "&target=" + to
				+ "&format=text&key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8");

		HttpURLConnection con = (HttpURLConnection) new URL(serviceUrl).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();

		int status = con.getResponseCode();
		// Answers of 400 and above carry their body on the error stream, which may be null; a
		// missing body counts as an empty JSON object, and the message becomes no data.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		JsonObject answer = in == null ? new JsonObject()
				: JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		if (in != null)
			in.close();

		if (status >= 400 || !answer.has("data")) {
			// E.g. a 400 answer whose error message is Bad language pair throws Translation
			// service answered 400: Bad language pair.
			String message = answer.has("error") ? answer.getAsJsonObject("error").get("message").getAsString() : "no data";
			throw new IOException("Translation service answered " + status + ": " + message);
		}
		return answer.getAsJsonObject("data").getAsJsonArray("translations").get(0).getAsJsonObject()
				.get("translatedText").getAsString();
	}
}
