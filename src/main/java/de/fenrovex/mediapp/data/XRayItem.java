package de.fenrovex.mediapp.data;

import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * This class represents one x-ray recording. The date is text in the pattern dd.MM.yyyy; body
 * part, sub-part and type hold the texts picked from the resource arrays, "" when none is picked.
 * 
 */
public class XRayItem implements DatabaseAdapter.FenrovexData {

	/**
	 * Orders x-rays by date from old to new, as a pass lists its entries. A date that cannot be
	 * parsed counts as the oldest.
	 */
	public static final Comparator<XRayItem> XRAY_COMPARATOR = new Comparator<XRayItem>() {

		@Override
		public int compare(final XRayItem item0, final XRayItem item1) {
			final long time0 = getTime(item0.getDate());
			final long time1 = getTime(item1.getDate());
			return time0 > time1 ? 1 : (time0 < time1 ? -1 : 0);
		}

		private long getTime(final String date) {
			try {
				return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).parse(date).getTime();
			} catch (ParseException e) {
				return Long.MIN_VALUE;
			}
		}
	};

	private String bodypart = "";
	private String bodysubpart = "";
	private String type = "";
	private String date = "";
	private String reason = "";
	private String doctor = "";
	private String note = "";
	/**
	 * Path of the picture file, "" when there is none.
	 */
	private String imageUrl = "";
	private long id = -1;
	private long parentId = -1;

	/**
	 * Only the parent is set. The texts stay empty and id stays -1 until setID.
	 */
	public XRayItem(final long parentId) {
		this.parentId = parentId;
	}

	public XRayItem(final String bodypart, final String bodysubpart,
			final String type, final String date, final String reason,
			final String doctor, final String note, final String imageUrl,
			final long id, final long parentId) {
		this.bodypart = bodypart;
		this.bodysubpart = bodysubpart;
		this.type = type;
		this.date = date;
		this.reason = reason;
		this.doctor = doctor;
		this.note = note;
		this.imageUrl = imageUrl;
		this.id = id;
		this.parentId = parentId;
	}

	public String getBodypart() {
		return bodypart;
	}

	public void setBodypart(final String bodypart) {
		this.bodypart = bodypart;
	}

	public String getBodysubpart() {
		return bodysubpart;
	}

	public void setBodysubpart(final String bodysubpart) {
		this.bodysubpart = bodysubpart;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(final String date) {
		this.date = date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(final String reason) {
		this.reason = reason;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(final String doctor) {
		this.doctor = doctor;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getParentId() {
		return parentId;
	}

	@Override
	public long getID() {
		return this.id;
	}

	@Override
	public void setID(final long id) {
		this.id = id;
	}

	/**
	 * A copy with the same texts and the same ids, so it can be edited and then saved in place of
	 * this item.
	 */
	@Override
	public XRayItem clone() {
		return new XRayItem(bodypart, bodysubpart, type, date, reason, doctor,
				note, imageUrl, id, parentId);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bodypart == null) ? 0 : bodypart.hashCode());
		result = prime * result + ((bodysubpart == null) ? 0 : bodysubpart.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((reason == null) ? 0 : reason.hashCode());
		result = prime * result + ((doctor == null) ? 0 : doctor.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (parentId ^ (parentId >>> 32));
		return result;
	}

	/**
	 * Equal when all texts and both ids are equal, so an edited clone differs from its original.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final XRayItem other = (XRayItem) obj;
		return id == other.id && parentId == other.parentId
				&& equal(bodypart, other.bodypart)
				&& equal(bodysubpart, other.bodysubpart)
				&& equal(type, other.type) && equal(date, other.date)
				&& equal(reason, other.reason) && equal(doctor, other.doctor)
				&& equal(note, other.note) && equal(imageUrl, other.imageUrl);
	}

	private static boolean equal(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}
}
