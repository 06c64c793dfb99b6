/*
 * Queries a remote consultant locator over HTTP GET with a coordinate pair and turns its XML reply
 * into a list of Berater objects. getConsulterLocations builds the query string and executes it
 * with an Apache HttpClient that follows redirects. It reads the whole body as a string and walks
 * it with an XmlPullParser, producing one Berater per "markierung" start tag from that tag's
 * attributes, whose names are the string constants. Network, URI and XML errors are logged and end
 * in a null return, so callers must tell null (failure) from an empty list (no markers).
 */
package de.fenrovex.mediapp.util;

import android.util.Log;

import de.fenrovex.mediapp.model.Berater;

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

public class BeraterHelper {
	
	/**
	 * Attribute names read from each markierung element; they must match the service's XML
	 * exactly.
	 */
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lng";
	public static final String DISTANCE = "distance";
	public static final String NAME = "name";
	public static final String DESIGNATION = "bezeichnung";
	public static final String ADDRESS = "addresse";
	public static final String PHOTO = "foto";
	public static final String VIDEO = "video";
	public static final String TELEPHONE = "telefon";
	public static final String MOBILE = "mobil";
	public static final String MAIL = "mail";
	
	/**
	 * Sends a request to the consultant locator service
	 * @param lat
	 * @param lng
	 * @return a list of consulter
	 */
	public static ArrayList<Berater> getConsulterLocations(double lat,double lng) {
		
		
		// Coordinates are appended with Java's default double formatting, e.g. 51.2 becomes
		// "lat=51.2". Very small values would appear as e.g. "1.0E-4".
		// The service address is a setting (system property), the given address its default.
		StringBuilder sb = new StringBuilder(System.getProperty("fenrovex.berater.url",
				"https://ssl.mediapp.example/incs/asp/google/admGoogle2_lnt.asp") + "?");
		sb.append("lat="+lat);
		sb.append("&");
		sb.append("lng="+lng);
		

		HttpResponse response;
		try {

			// A default client only supplies params and its scheme registry, which are reused to
			// build a second client on a thread-safe connection manager.
			DefaultHttpClient clientOrg = new DefaultHttpClient();
			ClientConnectionManager ccm = clientOrg.getConnectionManager();
			HttpParams params = clientOrg.getParams();

			DefaultHttpClient client = new DefaultHttpClient( new ThreadSafeClientConnManager(params, ccm.getSchemeRegistry()), params);
			// DefaultRedirectHandler makes execute follow redirects instead of returning the
			// redirect response.
			client.setRedirectHandler(new DefaultRedirectHandler());
            HttpGet getMethod = new HttpGet();
            
            getMethod.setURI(new URI(sb.toString()));
			response = client.execute(getMethod);

			HttpEntity entity = response.getEntity();
			
			// The whole body is read into memory before parsing starts.
			String responseMsg = EntityUtils.toString(entity);
			
			ArrayList<Berater> berater = new ArrayList<Berater>();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(responseMsg));
			
	
			int eventType = xpp.getEventType();
			
	
			// Every parser event is visited until the end of the document; only start tags named
			// markierung produce entries, so a reply without such tags yields an empty list.
			while (eventType != XmlPullParser.END_DOCUMENT){
			
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("markierung"))
				{
					
					Berater beraterItem = new Berater();
					
					// A missing or non-numeric lat, lng or distance throws NumberFormatException
					// from Double.parseDouble, which propagates to the caller because the catch
					// clauses below name other exception types.
					beraterItem.latitude = Double.parseDouble(xpp.getAttributeValue(null, LATITUDE));
					beraterItem.longitude = Double.parseDouble(xpp.getAttributeValue(null, LONGITUDE));
					beraterItem.distance = Double.parseDouble(xpp.getAttributeValue(null, DISTANCE));
					
					
					String name = xpp.getAttributeValue(null,NAME);
					String designation = xpp.getAttributeValue(null,DESIGNATION);
					String address  = xpp.getAttributeValue(null,ADDRESS);
					String photo = xpp.getAttributeValue(null,PHOTO);
					String video = xpp.getAttributeValue(null,VIDEO);
					String telephone = xpp.getAttributeValue(null,TELEPHONE);
					String mobile = xpp.getAttributeValue(null,MOBILE);
					String mail = xpp.getAttributeValue(null,MAIL);
					
					
					
					
					// Each text field is copied only when it is neither empty nor a single space;
					// otherwise the Berater field keeps its initial value.
					if(!name.equals("") && !name.equals(" "))
					{
						beraterItem.name = name;
					}
					
					if(!designation.equals("") && !designation.equals(" "))
					{
						beraterItem.designation = designation;
					}
					
					
					
					if(!address.equals("") && !address.equals(" "))
					{
						
						// An address with exactly three comma parts is reordered third, first,
						// second, so "A,B,C" becomes "C,A,B"; split keeps any spaces around the
						// parts. Any other part count keeps the address as received.
						String tmp[] =address.split(",");
						
						StringBuilder sBuilder = new StringBuilder();

						if(tmp.length == 3)
						{
							sBuilder.append(tmp[2]+",");
							sBuilder.append(tmp[0]+",");
							sBuilder.append(tmp[1]);
						}
						else
						{
							sBuilder.append(address);
						}
						
					
						beraterItem.address = sBuilder.toString();
					}
					
					
					if(!telephone.equals("") && !telephone.equals(" "))
					{
						beraterItem.telephone = telephone;
					}

					if(!mobile.equals("") && !mobile.equals(" "))
					{
						beraterItem.mobile = mobile;
					}

					if(!mail.equals("") && !mail.equals(" "))
					{
						beraterItem.mail = mail;
					}
					
					
					
					// The photo additionally skips the literal file name 99999999.jpg, which is
					// treated like an empty value.
					if(!photo.equals("") && !photo.equals(" ")&& !photo.equals("99999999.jpg"))
					{
						beraterItem.photo = photo;
					}
					
					
					if(!video.equals("") && !video.equals(" "))
					{
						beraterItem.video = video;
					}
					
					
					// Entries are added in document order.
					berater.add(beraterItem);
					
				}
				eventType = xpp.next();
			}
			

			return berater;
			
		} catch (MalformedURLException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (IOException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (XmlPullParserException e) {
			Log.e("ConsulterMapTask", "", e);
		} catch (URISyntaxException e) {
			Log.e("ConsulterMapTask", "", e);
		} 

		// Reached only after one of the caught exceptions has been logged.
		return null;
	}
	
}
