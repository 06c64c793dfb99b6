/*
 * Queries a remote map service for consulters near a given coordinate and turns its XML reply into
 * a list of ConsulterItem objects. getConsulterLocations puts the latitude and longitude into the
 * query string and sends one GET through an HTTP client that follows redirects. It reads the whole
 * body into a string and walks it with an XmlPullParser. Each markierung element becomes one item:
 * its three numeric attributes are always parsed, while text attributes are copied only when they
 * hold a real value. URI, network and XML errors are logged and reported to the caller as null
 * rather than thrown.
 */
package de.fenrovex.mediapp.util;

import android.util.Log;

import de.fenrovex.mediapp.model.ConsulterItem;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Hilfsklasse zum Auslesen der XML aus der Consulter-Map
 *
 */
public class ConsulterMapHelper {

	/**
	 * XML attribute names read from each markierung element of the reply.
	 */
	public static final String ADDRESS = "addresse";
	public static final String LONGITUDE = "lng";
	public static final String LATITUDE = "lat";
	public static final String DISTANCE = "distance";
	public static final String NAME = "name";
	public static final String DESIGNATION = "bezeichnung";
	public static final String PHOTO = "foto";
	public static final String VIDEO = "video";
	public static final String TELEPHONE = "telefon";
	public static final String MOBILE = "mobil";
	public static final String MAIL = "mail";

	/**
	 * Method that searches for consulters in the consulter map.
	 * 
	 * @param latitudeLocation
	 *            the latitude of the users location
	 * @param longitudeLocation
	 *            the longitude of the users location
	 */
	public static ArrayList<ConsulterItem> getConsulterLocations(
			double latitudeLocation, double longitudeLocation) {
		// create url with location
		StringBuilder sb = new StringBuilder(
				"https://www.consulter-map.example/incs/asp/google/admGoogle2_lnt.asp?");
		// The doubles are appended through string concatenation, so 52.5 and 13.4 give
		// "lat=52.5&lng=13.4".
		sb.append("lat=" + latitudeLocation);
		sb.append("&");
		sb.append("lng=" + longitudeLocation);

		// Every caught failure below only logs, so the method then falls through to return null.
		try {
			// prepare redirect
			DefaultHttpClient clientOrg = new DefaultHttpClient();
			// This first client only supplies its default parameters and scheme registry for the
			// thread-safe client built next.
			ClientConnectionManager connectionManager = clientOrg
					.getConnectionManager();
			HttpParams params = clientOrg.getParams();
			DefaultHttpClient client = new DefaultHttpClient(
					new ThreadSafeClientConnManager(
							params, connectionManager.getSchemeRegistry()),
					params);
			client.setRedirectHandler(new DefaultRedirectHandler());

			// do request
			HttpGet getMethod = new HttpGet();
			// A URI that cannot be parsed throws URISyntaxException, which is caught below.
			getMethod.setURI(new URI(sb.toString()));
			HttpResponse result = client.execute(getMethod);

			// read xml response msg
			HttpEntity responseEntity = result.getEntity();
			// The complete body is held in memory as one string before parsing starts.
			String xmlMsg = EntityUtils.toString(responseEntity);

			ArrayList<ConsulterItem> items = new ArrayList<ConsulterItem>();
			// parse xml response msg
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlParser = xmlFactoryObject.newPullParser();
			xmlParser.setInput(new StringReader(xmlMsg));
			int eventType = xmlParser.getEventType();

			// read response xml with pullparser
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// Only start tags matter; every other event just advances the parser.
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					// Tags other than markierung are skipped, so nested or unrelated elements add
					// no items.
					if (tag.equals("markierung")) {
						ConsulterItem resultItem = new ConsulterItem();

						// read attributes
						resultItem.latitude = Double.parseDouble(xmlParser
								.getAttributeValue(null, LATITUDE));
						// A missing or non-numeric value makes parseDouble throw, and none of the
						// catch blocks handles that exception, so it reaches the caller.
						resultItem.longitude = Double.parseDouble(xmlParser
								.getAttributeValue(null, LONGITUDE));
						resultItem.distance = Double.parseDouble(xmlParser.getAttributeValue(null, DISTANCE));

						String name = xmlParser.getAttributeValue(null, NAME);
						String designation = xmlParser.getAttributeValue(null,
								DESIGNATION);
						String address = xmlParser.getAttributeValue(null,
								ADDRESS);
						String photo = xmlParser
								.getAttributeValue(null, PHOTO);
						String video = xmlParser
								.getAttributeValue(null, VIDEO);
						String telephone = xmlParser.getAttributeValue(null,
								TELEPHONE);
						String mobile = xmlParser
								.getAttributeValue(null, MOBILE);
						String mail = xmlParser.getAttributeValue(null, MAIL);

						// check if a value is from the map unselected and add
						// selected ones
						if (!name.equals("") && !name.equals(" ")) {
							resultItem.name = name;
						}
						if (!designation.equals("") && !designation.equals(" ")) {
							resultItem.designation = designation;
						}
						if (!address.equals("") && !address.equals(" ")) {
							// an address with three components is reordered
							// to "third,first,second"
							String[] components = address.split(",");
							StringBuilder addressBuilder = new StringBuilder();
							if (components.length == 3) {
								addressBuilder.append(components[2] + ",");
								addressBuilder.append(components[0] + ",");
								addressBuilder.append(components[1]);
							} else {
								addressBuilder.append(address);
							}
							resultItem.address = addressBuilder
									.toString();
						}
						if (!telephone.equals("") && !telephone.equals(" ")) {
							resultItem.telephone = telephone;
						}
						if (!mobile.equals("") && !mobile.equals(" ")) {
							resultItem.mobile = mobile;
						}
						if (!mail.equals("") && !mail.equals(" ")) {
							resultItem.mail = mail;
						}
						// Besides empty values, this one exact file name is also treated as no
						// photo.
						if (!photo.equals("") && !photo.equals(" ") && !photo.equals("99999999.jpg")) {
							resultItem.photo = photo;
						}
						if (!video.equals("") && !video.equals(" ")) {
							resultItem.video = video;
						}

						// A marker is added even when every text attribute was skipped.
						items.add(resultItem);
					}
					break;
				}
				eventType = xmlParser.next();
			}
			// An empty list means the reply had no markierung element, unlike null, which means
			// the request or parsing failed.
			return items;

		} catch (MalformedURLException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (IOException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (XmlPullParserException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (URISyntaxException e) {
			Log.e("ConsulterMapTask", "", e);
		}

		return null;
	}
}
