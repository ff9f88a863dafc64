/*
 * Stores activation rules as rows of an ORMLite table and holds the logic that matches a rule's
 * tags against a user's tags. The static finders take the shared DatabaseHelper, query the table
 * by beacon code, by the current time or both, and release the helper in a finally block. When the
 * helper is missing or the query fails they return an empty list rather than null. Each rule keeps
 * its extra settings as JSON text in fieldsString, which getFieldsDictionary parses once and
 * caches. dayCaps, freqCaps, rawUserTags and userTags read keys from that cached object and each
 * caches its own array.
 */
package com.aldavio.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class SignalActivationRule
 * 
 * Contains interface to different activation rules
 */
@DatabaseTable(tableName = SignalActivationRule.TABLE_NAME)
public class SignalActivationRule
{
	// Fields
	static final String TABLE_NAME = "activationRule";

	private static final String TAG = "SonicActivationRule";

	/**
	 * ORMLite fills in the generated key on create, so it stays null until insertIntoDatabase
	 * succeeds.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * The column is indexed because the beacon-code finders filter on it with an equality test.
	 */
	@DatabaseField(index = true)
	private long beaconCode;

	@DatabaseField
	private long createdDate;

	@DatabaseField
	private String contentType;

	/**
	 * startDate and endDate are compared with System.currentTimeMillis(), so they hold epoch
	 * milliseconds.
	 */
	@DatabaseField(index = true)
	private long startDate;

	@DatabaseField
	private long endDate;

	@DatabaseField
	private long contentId;

	@DatabaseField
	private long programId;

	@DatabaseField
	private long programParentId;

	/**
	 * Holds the JSON object text that getFieldsDictionary parses; any later change here is not
	 * picked up once the dictionary has been cached.
	 */
	@DatabaseField
	private String fieldsString;

	@DatabaseField
	private int sequenceNumber;

	private JSONArray userTags;

	private JSONArray dayCaps;

	private JSONArray freqCaps;

	private JSONArray rawUserTags;

	private JSONObject fieldsDictionary;

	/**
	 * Set to true only inside userTags() and never reset to false.
	 */
	public boolean hasBluetoothAndAudioUserTags;

	// Constants
	public static final String FIELD_TYPE = "TYPE";

	/**
	 * The FIELD_* names are keys for getField and for the dictionary returned by
	 * getFieldsDictionary.
	 */
	public static final String FIELD_TTA = "TTA";

	public static final String FIELD_TTL = "TTL";

	public static final String FIELD_AUTO_ENGAGE = "AUTO_ENGAGE";

	public static final String FIELD_TITLE = "TITLE";

	public static final String FIELD_SUBTITLE = "SUBTITLE";

	public static final String FIELD_PICTURE = "PICTURE";

	public static final String FIELD_URL = "URL";

	public static final String FIELD_HEADER = "HEADER";

	public static final String FIELD_B1_TEXT = "B1_TEXT";

	public static final String FIELD_B1_URL = "B1_URL";

	public static final String FIELD_B2_TEXT = "B2_TEXT";

	public static final String FIELD_B2_URL = "B2_URL";

	public static final String FIELD_BG_COLOR = "BG_COLOR";

	public static final String FIELD_BG_COLOR_2 = "BG_COLOR_2";

	public static final String FIELD_FG_COLOR = "FG_COLOR";

	public static final String FIELD_BG_IMAGE = "BG_IMAGE";

	public static final String FIELD_TITLE_TEXT_COLOR = "TITLE_TEXT_COLOR";

	public static final String FIELD_TITLE_BG_COLOR = "TITLE_BG_COLOR";

	public static final String FIELD_SUBTITLE_BG_COLOR = "SUBTITLE_BG_COLOR";

	public static final String FIELD_SUBTITLE_TEXT_COLOR = "SUBTITLE_TEXT_COLOR";

	public static final String FIELD_HIDE_TITLES = "HIDE_TITLES";

	public static final String FIELD_NOTIFICATION_TEXT = "NOTIFICATION_TEXT";

	/**
	 * isCardView and isListView compare contentType against the first two of these values.
	 */
	public static final String TYPE_CARD_CONTENT = "CARD_CONTENT";

	public static final String TYPE_URL_CONTENT = "URL_CONTENT";
	
	public static final String TYPE_CUSTOM_CONTENT = "TYPE_CUSTOM_CONTENT";


	static public List<SignalActivationRule> getActivationRulesWithCode(
			Long inBeaconCode)
	{
		// Every path releases the helper exactly once, because the finally block runs even on the
		// early return when get() yields null.
		DatabaseHelper dh = DatabaseHelper.get();
		List<SignalActivationRule> ruleList = null;

		try
		{
			// Sanity check the database interface
			if (dh == null)
			{
				return Collections.emptyList();
			}

			QueryBuilder<SignalActivationRule, Long> queryBuilder = dh
					.getActivationRuleDao().queryBuilder();

			// Add query terms
			queryBuilder.where().eq("beaconCode", inBeaconCode);

			// Sort by programID and sequence number on selector
			queryBuilder.orderByRaw("programId, sequenceNumber asc");

			ruleList = queryBuilder.query();

		} catch (Exception e)
		{
			Log.d(TAG, "Failed to get activationRules", e);
		} finally
		{
			DatabaseHelper.release();
		}

		// The early return is the only path that skips this check; on an exception ruleList is
		// still null here and becomes an empty list.
		if (ruleList == null)
			ruleList = Collections.emptyList();

		return ruleList;
	}

	static public List<SignalActivationRule> getActiveActivationRules()
	{
		DatabaseHelper dh = DatabaseHelper.get();
		List<SignalActivationRule> ruleList = null;

		try
		{
			// Sanity check the database interface
			if (dh == null)
			{
				return Collections.emptyList();
			}

			QueryBuilder<SignalActivationRule, Long> queryBuilder = dh
					.getActivationRuleDao().queryBuilder();

			// Add query terms
			Long currentTime = System.currentTimeMillis();
			// Both bounds are inclusive, so a rule whose endDate equals the current millisecond
			// still counts as active. Unlike isActive, zero dates are not excluded here.
			Where<SignalActivationRule, Long> where = queryBuilder.where();
			where.and(where.le("startDate", currentTime),
					where.ge("endDate", currentTime));

			ruleList = queryBuilder.query();

		} catch (Exception e)
		{
			Log.d(TAG, "Failed to get activationRules", e);
		} finally
		{
			DatabaseHelper.release();
		}

		if (ruleList == null)
			ruleList = Collections.emptyList();

		return ruleList;
	}

	static public List<SignalActivationRule> getActiveActivationRulesWithCode(
			Long beaconCode)
	{
		DatabaseHelper dh = DatabaseHelper.get();
		List<SignalActivationRule> ruleList = null;

		try
		{
			// Sanity check the database interface
			if (dh == null)
			{
				return Collections.emptyList();
			}

			QueryBuilder<SignalActivationRule, Long> queryBuilder = dh
					.getActivationRuleDao().queryBuilder();

			// Add query terms
			Long currentTime = System.currentTimeMillis();
			// The three conditions are joined with AND: the beacon code matches and the current
			// time lies in [startDate, endDate].
			Where<SignalActivationRule, Long> where = queryBuilder.where();
			where.and(where.eq("beaconCode", beaconCode),
					where.le("startDate", currentTime),
					where.ge("endDate", currentTime));

			// Sort by programID and sequence number on selector
			queryBuilder.orderByRaw("programId, sequenceNumber asc");

			ruleList = queryBuilder.query();
		} catch (Exception e)
		{
			Log.d(TAG, "Failed to get activationRules", e);
		} finally
		{
			DatabaseHelper.release();
		}

		if (ruleList == null)
		{
			ruleList = Collections.emptyList();
		}

		return ruleList;
	}

	static public List<SignalActivationRule> getAllActivationRules()
	{
		DatabaseHelper dh = DatabaseHelper.get();
		List<SignalActivationRule> ruleList = null;

		try
		{
			// Sanity check the database interface
			if (dh == null)
			{
				return Collections.emptyList();
			}

			QueryBuilder<SignalActivationRule, Long> queryBuilder = dh
					.getActivationRuleDao().queryBuilder();
			// With no where clause this returns every row, including expired rules.
			ruleList = queryBuilder.query();

		} catch (Exception e)
		{
			Log.d(TAG, "Failed to get activationRules", e);
		} finally
		{
			DatabaseHelper.release();
		}

		if (ruleList == null)
		{
			ruleList = Collections.emptyList();
		}

		return ruleList;
	}

	/**
	 * This never returns null. Null input or malformed JSON gives an empty object, and keys whose
	 * value is JSON null are dropped. For example, {"TITLE":"Hi","URL":null} becomes
	 * {"TITLE":"Hi"}, so a later getField("URL") returns null.
	 */
	static public JSONObject parseFieldsDictionary(String inFieldsDictionary)
	{
		JSONObject retVal;

		try
		{

			if (inFieldsDictionary != null)
			{
				retVal = new JSONObject();

				JSONObject tempFieldsDictionary = new JSONObject(
						inFieldsDictionary);

				Iterator<String> i = tempFieldsDictionary.keys();

				while (i.hasNext())
				{
					String key = i.next();
					Object value = tempFieldsDictionary.get(key);

					if ((value != null) && (value != JSONObject.NULL))
					{
						retVal.put(key, value);
					}
				} // while

				// REMEMBER: we've trimmed the field dictionary here to only
				// return those values that are not null (or the instance of
				// JSONObject.NULL
			} else
			{
				// Just return an empty JSONObject
				retVal = new JSONObject();
			}

		} catch (JSONException e)
		{
			retVal = new JSONObject();
		}

		return retVal;
	}

	/**
	 * Both tags are trimmed, and the first prefix that matches picks the test. "*abc" checks that
	 * the user tag contains "abc", so a bare "*" matches any user tag. "!x" matches anything
	 * except exactly "x". "?x" matches when "x" is one of the comma-separated user tag parts.
	 * ">=", "<=", ">" and "<" compare the two values as integers. Any other rule tag needs an
	 * exact, case-sensitive match.
	 */
	static public boolean ruleTagMatchesUserTag(String ruleTag, String userTag)
	{

		if ((ruleTag == null) || (userTag == null))
		{
			return false;
		}

		ruleTag = ruleTag.trim();
		userTag = userTag.trim();

		if ((ruleTag.length() >= 1)
				&& ((ruleTag.substring(0, 1)).equals("*")))
		{
			if (userTag.contains(ruleTag.substring(1)))
			{

				return true;
			} else
			{

				return false;
			}
		}

		if ((ruleTag.length() >= 1)
				&& ((ruleTag.substring(0, 1)).equals("!")))
		{
			String tagValue = ruleTag.substring(1);
			if (tagValue.equals(userTag))
			{

				return false;
			} else
			{

				return true;
			}
		}

		if ((ruleTag.length() >= 1)
				&& ((ruleTag.substring(0, 1)).equals("?")))
		{
			String[] userTagParts = userTag.split(",");
			String tagValue = ruleTag.substring(1);
			for (int i = 0; i < userTagParts.length; i++)
			{
				if ((userTagParts[i].trim()).equals(tagValue))
				{

					return true;
				}
			}

			return false;
		}

		// The two-character operators must be tested before ">" and "<"; otherwise ">=18" would
		// reach the ">" branch, fail to parse "=18" and always return false.
		if ((ruleTag.length() >= 2)
				&& ((ruleTag.substring(0, 2)).equals(">=")))
		{

			Integer ruleValue;
			Integer userValue;

			boolean retVal = false;

			// A value that does not parse as an integer makes this return false. For example, rule
			// ">=18" against user "21" gives true, and against "abc" the NumberFormatException is
			// swallowed and the result is false.
			try
			{
				ruleValue = Integer.valueOf(ruleTag.substring(2));
				userValue = Integer.valueOf(userTag);
				if (userValue.intValue() >= ruleValue.intValue())
				{
					retVal = true;
				}
			} catch (Exception e)
			{
			}

			return retVal;
		}

		if ((ruleTag.length() >= 2)
				&& ((ruleTag.substring(0, 2)).equals("<=")))
		{

			Integer ruleValue;
			Integer userValue;

			boolean retVal = false;

			try
			{
				ruleValue = Integer.valueOf(ruleTag.substring(2));
				userValue = Integer.valueOf(userTag);
				if (userValue.intValue() <= ruleValue.intValue())
				{
					retVal = true;
				}
			} catch (Exception e)
			{
			}

			return retVal;
		}

		if ((ruleTag.length() >= 1)
				&& ((ruleTag.substring(0, 1)).equals(">")))
		{

			Integer ruleValue;
			Integer userValue;
			boolean retVal = false;

			try
			{
				ruleValue = Integer.valueOf(ruleTag.substring(1));
				userValue = Integer.valueOf(userTag);
				if (userValue.intValue() > ruleValue.intValue())
				{
					retVal = true;
				}
			} catch (Exception e)
			{
			}

			return retVal;
		}

		if ((ruleTag.length() >= 1)
				&& ((ruleTag.substring(0, 1)).equals("<")))
		{

			Integer ruleValue;
			Integer userValue;

			boolean retVal = false;

			try
			{
				ruleValue = Integer.valueOf(ruleTag.substring(1));
				userValue = Integer.valueOf(userTag);

				if (userValue.intValue() < ruleValue.intValue())
				{
					retVal = true;
				}

			} catch (Exception e)
			{
			}

			return retVal;

		} else
		{

			if (ruleTag.equals(userTag))
			{

				return true;
			}
		}

		return false;
	}

	/**
	 * Required by ORMLite
	 */
	public SignalActivationRule()
	{
	}

	/**
	 * 
	 * @return day caps (null if not available)
	 */
	public JSONArray dayCaps()
	{

		// Only a successful parse is cached. A missing key throws JSONException, which is caught
		// and logged, and the method returns null; each later call then retries the lookup.
		if (dayCaps != null)
		{
			return dayCaps;
		}

		try
		{
			// Calling toString() lets this accept the value either as a nested JSON array or as a
			// string holding array text.
			String tempValue = getFieldsDictionary().get("DAY_CAPS").toString();
			if (tempValue != null)
			{
				dayCaps = new JSONArray(tempValue);
				return dayCaps;

			}
		} catch (Exception e)
		{
			Log.e(TAG, "Exception in parsing dayCaps: " + e);
		}
		return null;
	}

	/**
	 * Despite being an instance method, this deletes every row in the table, not just this rule.
	 */
	public void deleteAll()
	{
		DatabaseHelper dh = DatabaseHelper.get();

		if (dh == null)
		{
			DatabaseHelper.release();
			return;
		}

		try
		{
			dh.getActivationRuleDao().delete(
					dh.getActivationRuleDao().deleteBuilder().prepare());
		} catch (Exception e)
		{
			Log.d(TAG, "Failed to create activation rule", e);
		} finally
		{
			DatabaseHelper.release();
		}
	}

	public JSONArray freqCaps()
	{

		if (freqCaps != null)
		{
			return freqCaps;
		}

		try
		{
			// The key read here is "FREQ_CAP", singular, unlike "DAY_CAPS".
			String tempValue = getFieldsDictionary().get("FREQ_CAP").toString();
			if (tempValue != null)
			{
				freqCaps = new JSONArray(tempValue);
				return freqCaps;

			}
		} catch (Exception e)
		{
			Log.e(TAG, "Exception in parsing freqCap: " + e);
		}
		return null;
	}

	/**
	 * Fetches the beacon code
	 */
	public long getBeaconCode()
	{
		return beaconCode;
	}

	/**
	 * Fetches the content id
	 */
	public long getContentId()
	{
		return contentId;
	}

	/**
	 * Fetches the content type
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Fetches the created date
	 */
	public long getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * Fetches end date
	 */
	public long getEndDate()
	{
		return endDate;
	}

	public String getField(String key)
	{

		String retVal;

		try
		{

			if (getFieldsDictionary() == null)
			{
				return null;
			}

			// A key that is absent, or was dropped because its value was JSON null, throws
			// JSONException, and the method turns that into a null return.
			retVal = getFieldsDictionary().getString(key);

		} catch (JSONException e)
		{
			retVal = null;
		}

		return retVal;
	}

	/**
	 * Get fields, parsed from the fields string with null values removed.
	 * 
	 * @return JSONObject keyed by the FIELD_* names
	 */
	public JSONObject getFieldsDictionary()
	{

		if (fieldsDictionary != null)
		{
			return fieldsDictionary;
		}

		// Both paths return non-null, because parseFieldsDictionary never returns null.
		return fieldsDictionary = parseFieldsDictionary(fieldsString);

	}

	public String getFieldsString()
	{
		return fieldsString;
	}

	public boolean getHasBluetoothAndAudioUserTags()
	{
		// userTags() is called first so that the flag has been computed before it is read.
		userTags();

		return hasBluetoothAndAudioUserTags;
	}

	/** Returns the internal ORMLite id. */
	public Integer getId()
	{
		return id;
	}

	/**
	 * Fetches programID. Activation rules are ordered by program id and
	 * sequence number.
	 */
	public long getProgramId()
	{
		return programId;
	}

	/**
	 * The parent program Id of this activation rule
	 */
	public long getProgramParentId()
	{
		return programParentId;
	}

	/**
	 * Get the sequence number
	 **/
	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	/**
	 * Fetches the start date
	 */
	public long getStartDate()
	{
		return startDate;
	}

	public void insertIntoDatabase()
	{
		DatabaseHelper dh = DatabaseHelper.get();

		if (dh == null)
		{
			DatabaseHelper.release();
			return;
		}

		try
		{
			dh.getActivationRuleDao().create(this);
		} catch (Exception e)
		{
			Log.d(TAG, "Failed to create activation rule", e);
		} finally
		{
			DatabaseHelper.release();
		}

	}

	public boolean isActive()
	{

		boolean retVal = false;

		Long currentTime = System.currentTimeMillis();

		// A start or end date of zero counts as unset and makes the rule inactive. For example,
		// startDate=0 returns false even when the current time is before endDate.
		if (((startDate != 0) && (endDate != 0))
				&& ((currentTime >= startDate) && (currentTime <= endDate)))
		{
			retVal = true;
		}

		return retVal;

	}

	public boolean isCardView()
	{
		if ((contentType.equals(SignalActivationRule.TYPE_CARD_CONTENT)))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Is this a list view (versus card) activation rule
	 **/
	public boolean isListView()
	{
		if ((contentType.equals(SignalActivationRule.TYPE_URL_CONTENT)))
		{
			return true;
		} else
		{
			return false;
		}
	}

	public JSONArray rawUserTags()
	{

		if (rawUserTags != null)
		{
			return rawUserTags;
		}

		try
		{
			// The cast requires USER_TAGS to be stored as a string. A nested array, or a missing
			// key, raises an exception that is swallowed, and the method returns null without
			// caching.
			String tempValue = (String) getFieldsDictionary().get("USER_TAGS");
			if (tempValue != null)
			{
				rawUserTags = new JSONArray(tempValue);
				return rawUserTags;

			}
		} catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Sets the beacon code
	 */
	public void setBeaconCode(long beaconCode)
	{
		this.beaconCode = beaconCode;
	}

	/**
	 * Sets the content id
	 */
	public void setContentId(long contentId)
	{
		this.contentId = contentId;
	}

	/**
	 * Sets the content type
	 */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Sets the created date
	 */
	public void setCreatedDate(long createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * Sets the end date
	 */
	public void setEndDate(long endDate)
	{
		this.endDate = endDate;
	}

	public void setFieldsString(String fields)
	{
		fieldsString = fields;
	}

	/**
	 * Sets the programID
	 */
	public void setProgramId(long programId)
	{
		this.programId = programId;
	}

	/**
	 * The parent program Id of this activation rule
	 */
	public void setProgramParentId(long programParentId)
	{
		this.programParentId = programParentId;
	}

	/**
	 * Set the sequence number
	 **/
	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Sets the start date
	 */
	public void setStartDate(long startDate)
	{
		this.startDate = startDate;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SonicActivationRule [").append("beacon: ")
				.append(beaconCode).append(" ").append("contentId: ")
				.append(contentId).append(" ").append("programId: ")
				.append(programId).append(" ").append("sequenceNumber: ")
				.append(sequenceNumber).append("]");
		return sb.toString();
	}

	/**
	 * Turns the raw tags into OR-groups of AND-ed key:value pairs, with keys and values
	 * lowercased. For example, ["Proximity:Near","or","gender:f","age:30"] becomes
	 * [{"proximity":"near"},{"gender":"f","age":"30"}]. Only the first two ":"-separated parts are
	 * used, and tags with no colon are skipped.
	 */
	public JSONArray userTags()
	{

		if (userTags != null)
		{
			return userTags;
		}

		JSONArray rawTags = rawUserTags();

		if (rawTags == null)
		{
			return null;
		}

		JSONArray tempArray = new JSONArray();
		JSONObject tempDict = new JSONObject();

		// These flags tell whether the rule tags contain both an audio and a
		// bluetooth proximity value
		boolean bluetoothRule = false;
		boolean audioRule = false;
		try
		{

			for (int i = 0; i < rawTags.length(); i++)
			{

				String tag = ((String) rawTags.get(i)).toLowerCase();

				// An "or" closes the current group, but only if the group is non-empty, so
				// repeated "or" tokens do not add empty groups.
				if ((tag.equals("or")))
				{
					if (tempDict.length() > 0)
					{
						tempArray.put(tempDict);
						tempDict = new JSONObject();
					}
				} else
				{
					// Each of these "tags" is really a KEY: VALUE pair that
					// must be parsed
					String[] tagParts = tag.split(":");

					if (tagParts.length >= 2)
					{
						String key = (tagParts[0]).toLowerCase().trim();
						String value = (tagParts[1]).toLowerCase().trim();

						if (key.equals("beaconproximity")
								|| key.equals("proximity"))
						{
							String[] bluetoothFields = { "a", "audio" };
							String[] audioFields = { "0", "1", "2", "near",
									"mid", "far" };
							// A value in the first list sets bluetoothRule and a value in the
							// second sets audioRule. The flag is raised only when the tags contain
							// at least one of each.
							if (Arrays.asList(bluetoothFields).contains(value))
								bluetoothRule = true;
							else if (Arrays.asList(audioFields).contains(value))
								audioRule = true;
						}

						if ((key != null) && (value != null))
						{
							tempDict.put(key, value);
						}

						// The last group has no trailing "or", so it is flushed here when the
						// final tag is a key:value pair.
						if ((i == (rawTags.length() - 1))
								&& (rawTags.length() > 0))
						{

							tempArray.put(tempDict);
							tempDict = new JSONObject();
						}

					}

				}
			} // for loop

			if (bluetoothRule && audioRule)
				hasBluetoothAndAudioUserTags = true;

			// The result is cached only when the whole loop finishes. If an exception occurs, for
			// example a non-string element, userTags stays null and the method returns null.
			userTags = tempArray;

		} catch (Exception e)
		{

		}

		return userTags;
	}
}
