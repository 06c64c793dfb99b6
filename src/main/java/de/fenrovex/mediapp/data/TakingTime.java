/*
 * Represents one daily taking time (morning, midday, evening or night) with its clock time as
 * HH:MM text, the drugs taken then and the weekdays it applies to, and turns these into weekly
 * repeating alarms. setUpNotifications builds the reminder text and a drug summary, then schedules
 * one AlarmManager alarm per taking day. undoNotifications cancels those alarms using the same
 * request codes. A static Context shared by all instances must be set first, and it must be an
 * Activity whose application is FenrovexApp, because the member's name and the Gson instance are
 * read from it.
 */
package de.fenrovex.mediapp.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.google.gson.Gson;

import de.fenrovex.mediapp.NotificationDrugsActivity;
import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.util.NotificationsBroadcastReceiver;
import de.fenrovex.mediapp.util.NotificationsDrug;
import de.fenrovex.mediapp.util.NotificationsTakingTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class TakingTime implements DatabaseAdapter.FenrovexData{

	public final static int MORNING_ID=1;
	public final static int MIDDAY_ID=2;
	public final static int EVENING_ID=3;
	public final static int NIGHT_ID=4;
	
	/**
	 * 604800000 ms, used both to move an alarm that is already past into next week and as the
	 * repeat interval.
	 */
	private static final long weekInMillis=DateUtils.WEEK_IN_MILLIS;
	private static Context context;

	private int takingTimeId;
	private String value;
	private String notificationText;
	private List<Drug> drugsToTake=new ArrayList<Drug>();
	private List<TakingDay> takingDays=new ArrayList<TakingDay>();
	private List<NotificationsDrug> notificationsDrugs=new ArrayList<NotificationsDrug>();
	private long id;
	private long parentId;

	/**
	 * Sets the default clock time for the four known ids; any other id leaves value unset.
	 */
	public TakingTime(int takingTimeId) {
		this.takingTimeId=takingTimeId;
		switch(takingTimeId)
		{
			case MORNING_ID:
				value="08:00";
				break;
			case MIDDAY_ID:
				value="12:00";
				break;
			case EVENING_ID:
				value="18:00";
				break;
			case NIGHT_ID:
				value="22:00";
				break;
		}
	}

	public TakingTime(int takingTimeId, String value, long id, long parentId){
		this.takingTimeId=takingTimeId;
		this.value=value;
		this.id=id;
		this.parentId=parentId;
	}

	public void setUpNotifications(){

		// Cleared first so that repeated calls rebuild the summary instead of adding to the
		// previous one.
		notificationsDrugs.clear();

		if(drugsToTake.size()!=0 && takingDays.size()!=0){

			// The text begins with the current family member's name, so drugs A and B give "name:
			// A, B". A comma is added after each drug that does not equal the last list entry.
			notificationText=((FenrovexApp)((Activity)context).getApplication()).getFamilyMember().getName()+": ";

			//create new notifications drugs array
			for(Drug drug : drugsToTake){
				notificationsDrugs.add(new NotificationsDrug(drug.getName(), drug.getDoctor()));
				notificationText+=drug.getName();
				if(!(drug.equals(drugsToTake.get(drugsToTake.size()-1))))
					notificationText+=", ";
			}

			// notificationText and notificationsDrugs must be complete before this loop, because
			// each alarm's intent copies them when it is created.
			for (TakingDay takingDay : takingDays)
				setUpNotification(takingDay);
		}
	}

	/**
	 * Cancels only while both lists are non-empty, so alarms must be undone before the drug list
	 * or day list is emptied; otherwise they stay scheduled.
	 */
	public void undoNotifications(){
		if(drugsToTake.size()!=0 && takingDays.size()!=0)
			for (TakingDay takingDay : takingDays)
				undoNotification(takingDay);
	}

	private void setUpNotification(TakingDay takingDay){

		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
		int pendingId=getPendingId(takingDay);//unique by id's of takingTime and takingDay
		
		// value must be in HH:MM form; for example, "18:00" gives hours 18 and minutes 0. Seconds
		// and milliseconds keep the values of the current time.
		StringTokenizer timeSplitter=new StringTokenizer(this.value, ":");
		int hours=Integer.valueOf(timeSplitter.nextToken());
		int minutes=Integer.valueOf(timeSplitter.nextToken());
		Calendar notificationDate=Calendar.getInstance();
		notificationDate.set(Calendar.DAY_OF_WEEK, takingDay.getDayId());
		notificationDate.set(Calendar.HOUR_OF_DAY, hours);
		notificationDate.set(Calendar.MINUTE, minutes);
		long alertTime=notificationDate.getTimeInMillis();
		long nowTimeInMillis=System.currentTimeMillis();

		// For example, on a Wednesday, a Monday 08:00 alarm falls earlier in the same week and
		// moves to the following Monday.
		if(alertTime<nowTimeInMillis)//when date is before current date, set notification to next week
			alertTime+=weekInMillis;

		// Inexact repeating alarms may arrive late. Scheduling again with the same request code
		// replaces the earlier alarm for this day and time.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alertTime, weekInMillis, createPendingIntent(pendingId));//every weekday at fixed time.
	}

	private void undoNotification(TakingDay takingDay){
		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The request code must match the one used when scheduling, so the ids of this time and of
		// the day must not change in between.
		int pendingId=getPendingId(takingDay);//unique by id's of takingTime and takingDay
		alarmManager.cancel(createPendingIntent(pendingId));
	}

	/**
	 * The Cantor pairing of the taking day's id and this id: each pair of ids gets its own number,
	 * e.g. day 1 with time 11 gives 89 and day 11 with time 1 gives 79. It stays within int range
	 * while the two ids add up to less than 65535.
	 */
	private int getPendingId(TakingDay takingDay){
		long sum=takingDay.getID()+this.id;
		return (int)(sum*(sum+1)/2+this.id);
	}

	/**
	 * The broadcast carries the reminder text, the name of the activity to open, the drug summary
	 * as JSON, and this slot's id and time as JSON, all read from the current fields.
	 */
	private PendingIntent createPendingIntent(int pendingID){
		Intent alarmIntent=new Intent(context, NotificationsBroadcastReceiver.class);
		alarmIntent.putExtra(context.getString(R.string.NOTIFICATION_TEXT_KEY), context.getString(R.string.drugs_notification_text, notificationText));
		alarmIntent.putExtra(context.getString(R.string.NOTIFICATION_SOURCE_KEY), NotificationDrugsActivity.class.getName());
		Gson gson=((FenrovexApp)((Activity)context).getApplication()).getGson();
		alarmIntent.putExtra(context.getString(R.string.NOTIFICATION_DRUGS_KEY), gson.toJson(notificationsDrugs));
		alarmIntent.putExtra(context.getString(R.string.NOTIFICATION_TAKING_TIME_KEY), gson.toJson(new NotificationsTakingTime(this.takingTimeId, this.value)));
		//pendingID defines intent uniquely, if one exist, it will be updated, if not, just set a new alarm
		return PendingIntent.getBroadcast(context, pendingID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public int getTakingTimeId() {
		return takingTimeId;
	}

	public void setTakingTimeId(int takingTimeId) {
		this.takingTimeId = takingTimeId;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Old alarms are cancelled before new ones are set up. The request codes depend only on the
	 * ids, so the new time is scheduled under the same codes.
	 */
	public void setValue(String value) {
		this.value = value;
		undoNotifications();
		setUpNotifications();
	}

	public List<Drug> getDrugsToTake() {
		return drugsToTake;
	}

	public void setDrugsToTake(List<Drug> drugsToTake) {
		this.drugsToTake = drugsToTake;
	}

	public List<TakingDay> getTakingDays() {
		return takingDays;
	}

	public void setTakingDays(List<TakingDay> takingDays) {
		this.takingDays = takingDays;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId=parentId;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public void setID(long id) {
		this.id=id;
	}


	public static Context getContext(){
		return context;
	}

	/**
	 * Must be called with an Activity before any notification method runs; this one context is
	 * shared by every TakingTime.
	 */
	public static void setContext(Context context){
		TakingTime.context=context;
	}
}
