package com.aldavio.sdk.core.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored activation record, kept by ORMLite in the "activation" table and passed between
 * components as a Parcelable. Only fieldsString is stored and parcelled; the JSON object is
 * rebuilt from it on demand.
 */
@DatabaseTable(tableName = "activation")
public class SignalActivation implements Parcelable {

	final static String TABLE_NAME = "activation";
	private static final String TAG = SignalActivation.class.getSimpleName();

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private long beaconCode;

	@DatabaseField(index = true)
	private long programId;

	@DatabaseField
	private long programParentId;

	@DatabaseField(index = true)
	private long contentId;

	@DatabaseField
	private String contentType;

	@DatabaseField
	private long endDate;

	@DatabaseField
	private String fieldsString;

	@DatabaseField(index = true)
	private long startDate;

	@DatabaseField
	private int sequenceNumber;

	/**
	 * Not a column and not parcelled. It is filled on the first getFieldsDictionary call and
	 * returned as is after that.
	 */
	private JSONObject fieldsDictionary;

	/**
	 * Constructor for the SignalActivation object and subclasses.
	 */
	public SignalActivation() {
		super();
	}

	public SignalActivation(Parcel in) {
		super();

		// Reads must follow writeToParcel field for field. readValue lets id come back as null for
		// a record that has not been stored yet.
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.beaconCode = in.readLong();
		this.programId = in.readLong();
		this.programParentId = in.readLong();
		this.contentId = in.readLong();
		this.contentType = in.readString();
		this.startDate = in.readLong();
		this.endDate = in.readLong();
		this.sequenceNumber = in.readInt();
		this.fieldsString = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getBeaconCode() {
		return beaconCode;
	}

	/**
	 * This function returns the content ID associated with an activation.
	 * 
	 * @return A long representing the content ID of this activation.
	 */
	public long getContentId() {
		return contentId;
	}

	/**
	 * This function provides information about the content type behind this
	 * activation.
	 * 
	 * @return The string representation of the content type
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * This method returns the display fields of a card view activation: the
	 * picture (as the cached file path when it has been cached) and the button
	 * URLs. For other content types the returned object is empty.
	 * 
	 * @return A JSON object with the display fields
	 */
	public JSONObject getDisplayDictionary() {
		JSONObject image = new JSONObject();

		if (!isCardView()) {
			return image;
		}

		JSONObject info = getFieldsDictionary();
		if (info == null) {
			return image;
		}

		// A JSONException stops the copying, but keys already put stay in the returned object.
		try {
			if (info.has("PICTURE")) {
				String path = info.getString("PICTURE");
				// Gives the local cached file path once the picture is cached, and otherwise
				// passes the stored value through unchanged.
				if (SignalCacheInternal.getInternal().cacheFileExists(path)) {
					
					String file = SignalCacheInternal.getInternal().getCacheFile(path, null).toString();
					
					image.put("PICTURE", file);
				} else {
					image.put("PICTURE", path);
				}
			}
			if (info.has("B1_URL")) {
				image.put("B1_URL", info.getString("B1_URL"));
			}
			if (info.has("B2_URL")) {
				image.put("B2_URL", info.getString("B2_URL"));
			}
		} catch (JSONException e) {
		}
		return image;
	}

	public long getEndDate() {
		return endDate;
	}
	
	public String getField(String field) {
		
		JSONObject dict;
		// Returns null both when there is no fields dictionary and when the key is missing, since
		// getString throws for an absent key.
		try {
			dict = getFieldsDictionary();
			
			if (dict == null) {
				return null;
			}
			
			return getFieldsDictionary().getString(field);
			
		} catch (JSONException e) {
			return null;
		}
		
	}

	public JSONObject getFieldsDictionary() {
		// Parsed only once. setFieldsString does not clear this object, so a dictionary parsed
		// earlier keeps being returned.
		if (fieldsDictionary != null) {
			return fieldsDictionary;
		}
		
		fieldsDictionary = SignalActivationRule
				.parseFieldsDictionary(fieldsString);

		return fieldsDictionary;
	}

	public String getFieldsString() {
		return fieldsString;
	}

	public Integer getId() {
		return id;
	}

	public long getProgramId() {
		return programId;
	}


	public long getProgramParentId() {
		return programParentId;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getStartDate() {
		return startDate;
	}

	public boolean isActive() {
		long now = System.currentTimeMillis();
		// Both bounds are inclusive and in epoch milliseconds, matching the query in
		// activeActivations.
		return startDate <= now && now <= endDate;
	}

	/**
	 * Determines if the activation's content is a card view.
	 * 
	 * @return The boolean value that indicates if the activation belongs to a card view content.
	 */
	public boolean isCardView() {
		// Requires contentType to be set; a null value throws NullPointerException.
		return this.contentType.equals("CARD_CONTENT");
	}

	/**
	 * Determines if the activation's content has a delay.
	 * 
	 * @return The boolean value that indicates if the activation belongs to a delayed content.
	 */
	public boolean isDelayed() {

		try {
			
			// A missing dictionary, a missing DELAY key or a non-numeric value all fall to the
			// catch and count as not delayed. "0" and negative values are also not delayed.
			long delay = Long.valueOf(getFieldsDictionary().getString("DELAY"));
			
			if (delay > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}

		return false;

	}

	/**
	 * Determines if the activation's content is a list view.
	 * 
	 * @return The boolean value that indicates if the activation belongs to a list view content.
	 */
	public boolean isListView() {
		return this.contentType.equals("URL_CONTENT");
	}

	public void setBeaconCode(long beaconCode) {
		this.beaconCode = beaconCode;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setFieldsDictionary(JSONObject fieldsDictionary) {
		this.fieldsDictionary = fieldsDictionary;
		// Keeps the stored string in step with the object so the value is persisted and parcelled.
		// A null argument throws here.
		this.fieldsString = fieldsDictionary.toString();
	}

	public void setFieldsString(String fieldsString) {
		this.fieldsString = fieldsString;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	

	public void setProgramParentId(long programParentId) {
		this.programParentId = programParentId;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	@Override
	public String toString() {
		return "SonicActivation [beacon: " + beaconCode + " contentId: "
				+ contentId + " programId: " + programId + " sequenceNumber: "
				+ sequenceNumber + "]";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Order must mirror the Parcel constructor. fieldsDictionary is not written; the receiver
		// re-parses it from fieldsString.
		out.writeValue(this.id);
		out.writeLong(this.beaconCode);
		out.writeLong(this.programId);
		out.writeLong(this.programParentId);
		out.writeLong(this.contentId);
		out.writeString(this.contentType);
		out.writeLong(this.startDate);
		out.writeLong(this.endDate);
		out.writeInt(this.sequenceNumber);
		out.writeString(this.fieldsString);

	}

	/**
	 * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final SignalActivationCreator CREATOR = new SignalActivationCreator();

	public static class SignalActivationCreator implements
			Parcelable.Creator<SignalActivation> {

		@Override
		public SignalActivation createFromParcel(Parcel source) {

			return new SignalActivation(source);
		}

		@Override
		public SignalActivation[] newArray(int size) {
			return new SignalActivation[size];
		}

	}
}
