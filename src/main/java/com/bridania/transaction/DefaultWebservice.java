/*
 * Builds encrypted requests for a remote API and hands them to JSONArrayWebService, which runs
 * them and reports back through a TaskFinish listener. Each request method swaps in two new
 * parameter maps and makes a fresh key and IV with CryptLib. It encrypts the category, the
 * function and every value with that pair, then adds the key and IV unencrypted under OAUTH and
 * TOKEN. The GET map and the POST map go, together with API_URL and the string "BOTH", into a
 * four-element array that is passed to execute. createSyncParam fills the same two maps but
 * returns them instead of starting a task, and some values come from AppPreference, such as the
 * stored member ID and QR card.
 */
package com.bridania.transaction;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.AppPreference;
import com.bridania.util.CryptLib;
import com.bridania.util.Util;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance, and every request method reuses its two map
 * fields. A task keeps its own request's values because each call puts new maps in the fields
 * rather than emptying the old ones.
 */
public class DefaultWebservice {
	/**
	 * Query-side parameters of the request being built. Most methods put CATEGORY and FUNCTION
	 * here, createSyncParam may also add TABLE, and resendActivation leaves this map empty.
	 */
	private HashMap<String, String> getWebserviceParam = new HashMap<String, String>();
	/**
	 * Body-side parameters: the encrypted values plus the plain key and IV. A new map is put here
	 * at the start of each request.
	 */
	private HashMap<String, String> postWebserviceParam = new HashMap<String, String>();
	/**
	 * Set lazily by getInstance; the constructor is public, so other instances can also be
	 * created.
	 */
	static DefaultWebservice instance;
	/**
	 * Created in the constructor. If CryptLib's constructor throws, the exception is printed and
	 * this field stays null. createSyncParam, verifyAccount, resendCode and renewAccount each
	 * create their own CryptLib instead of using this field.
	 */
	private CryptLib crypt;
	// Maps Facebook profile field names to the request parameter names
	private HashMap<String, String> fbLoginParams = new HashMap<String, String>();

	public DefaultWebservice() {
		// These are the only four fields that get renamed. login and loginOld look each one up by
		// the left-hand name and send it under the right-hand one, so first_name is sent as fname.
		fbLoginParams = new HashMap<String, String>();
		fbLoginParams.put("gender", "gender");
		fbLoginParams.put("first_name", "fname");
		fbLoginParams.put("middle_name", "mname");
		fbLoginParams.put("last_name", "lname");
		try {
			crypt = new CryptLib();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DefaultWebservice getInstance() {
		if (instance == null) {
			instance = new DefaultWebservice();
			return instance;
		} else
			return instance;
	}

	/**
	 * param needs at least three entries: the device ID, the user name, and either a password or a
	 * PID. fbObject is read only when func matches FB_LOGIN or G_LOGIN, and isFromFb only when it
	 * matches FB_LOGIN.
	 */
	public void login(String[] param, TaskFinish taskFinish, String func,
			JSONObject fbObject, String isFromFb) throws Exception {

		// Swaps in new maps, so the maps passed to an earlier task that may still be running are
		// not altered.
		clearWebParam();
		// A fresh random value of length 16 is passed through SHA256 with length 32 to form the
		// key, and a second random value of length 16 is the IV. Every value in this request is
		// encrypted with this one pair.
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		// String.matches treats the constant as a regular expression that must match the whole of
		// func. When it matches, func itself is sent as the function name; every other func,
		// FB_LOGIN and G_LOGIN included, is sent as SOCIAL_LOGIN.
		getWebserviceParam
				.put(FunctionAndParameter.FUNCTION,
						crypt.encrypt(
								func.matches(FunctionAndParameter.APP_LOGIN) ? func
										: FunctionAndParameter.SOCIAL_LOGIN,
								key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.DEVICE_ID,
				crypt.encrypt(param[0], key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.PLATFORM,
				crypt.encrypt("android", key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.USERNAME,
				crypt.encrypt(param[1], key, iv)[0]);
		// The same test picks the field name: APP_LOGIN sends param[2] as PASSWORD, and any other
		// func sends it as PID.
		postWebserviceParam
				.put(func.matches(FunctionAndParameter.APP_LOGIN) ? FunctionAndParameter.PASSWORD
						: FunctionAndParameter.PID,
						crypt.encrypt(param[2], key, iv)[0]);

		if (func.matches(FunctionAndParameter.FB_LOGIN)) {
			for (String valueKey : fbLoginParams.keySet()) {

				// Fields that are missing from fbObject, or blank according to Util.isBlank, are
				// left out rather than sent empty.
				if (fbObject.has(valueKey)
						&& !Util.isBlank(fbObject.getString(valueKey))) {
					System.out.println(fbLoginParams.get(valueKey));
					System.out.println(fbObject.getString(valueKey));
					postWebserviceParam.put(fbLoginParams.get(valueKey),
							crypt.encrypt(fbObject.getString(valueKey), key, iv)[0]);
				}
			}
			// The member code is the QR card saved in preferences. When none is saved, the empty
			// string is encrypted and sent.
			postWebserviceParam.put(FunctionAndParameter.MEMBERCODE, crypt
					.encrypt(AppPreference.getString(FunctionAndParameter.QR_CARD,""), key, iv)[0]);
			postWebserviceParam.put(FunctionAndParameter.REG_TYPE,
					crypt.encrypt("facebook", key, iv)[0]);
			postWebserviceParam.put(FunctionAndParameter.EMAIL_FROM_FB,
					crypt.encrypt(isFromFb, key, iv)[0]);
			// fbObject must contain picture.data.url. If any level is missing, getJSONObject or
			// getString throws JSONException, and the method ends before a task is created.
			postWebserviceParam.put("image", crypt.encrypt(fbObject
					.getJSONObject("picture").getJSONObject("data").getString("url"), key, iv)[0]);

		} else if (func.matches(FunctionAndParameter.G_LOGIN)) {
			// Unlike the Facebook branch, this sends every key of fbObject and does no blank
			// check.
			Iterator<String> iterator = fbObject.keys();

			while (iterator.hasNext()) {
				String objectKey = iterator.next();
				System.out.println(fbLoginParams.get(objectKey));
				System.out.println(fbObject.getString(objectKey));
				// Keys without a Facebook name (fname, image) are sent as they are
				postWebserviceParam.put(fbLoginParams.containsKey(objectKey) ? fbLoginParams.get(objectKey) : objectKey,
						crypt.encrypt(fbObject.getString(objectKey), key, iv)[0]
						);
			}
			// REG_TYPE is put after the loop, so it replaces any key of the same name that came
			// from fbObject.
			postWebserviceParam.put(FunctionAndParameter.REG_TYPE,
					crypt.encrypt("google", key, iv)[0]);
		}
		// The key and IV are added in plain form, after all the encryption, under OAUTH and TOKEN.
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		// The element order is the URL, the literal "BOTH", the GET map, then the POST map. Every
		// request method here that starts a task uses this same layout.
		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		// Here execute runs before the listener is set. verifyCard, verifyAccount, resendCode and
		// renewAccount set the listener first.
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}
	
	/**
	 * Sends email under EMAIL with the FORGOT_PASSWORD function, and includes no member ID.
	 */
	public void resetPassord(String email,TaskFinish taskFinish) throws Exception{
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.FORGOT_PASSWORD, key, iv)[0]);
		
		postWebserviceParam.put(FunctionAndParameter.EMAIL, crypt.encrypt(email, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object [] params = new Object[]{FunctionAndParameter.API_URL, "BOTH", getWebserviceParam, postWebserviceParam};
		
		JSONArrayWebService arrayWebService = new JSONArrayWebService();	
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);
		
		
	}

	/**
	 * Works like login, with three differences: func is sent exactly as given, param[1] goes under
	 * EMAIL instead of USERNAME, and any func that does not match APP_LOGIN takes the Facebook
	 * path. On that path fbObject must be non-null and contain picture.data.url.
	 */
	public void loginOld(String[] param, TaskFinish taskFinish, String func,
			JSONObject fbObject) throws Exception {

		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(func, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.DEVICE_ID,
				crypt.encrypt(param[0], key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.PLATFORM,
				crypt.encrypt("android", key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.EMAIL,
				crypt.encrypt(param[1], key, iv)[0]);
		// Only APP_LOGIN sends param[2] as PASSWORD. Every other func sends it as PID and adds the
		// renamed profile fields.
		if (func.matches(FunctionAndParameter.APP_LOGIN))
			postWebserviceParam.put(FunctionAndParameter.PASSWORD,
					crypt.encrypt(param[2], key, iv)[0]);
		else {

			postWebserviceParam.put(FunctionAndParameter.PID,
					crypt.encrypt(param[2], key, iv)[0]);
			for (String valueKey : fbLoginParams.keySet()) {

				if (fbObject.has(valueKey)
						&& !Util.isBlank(fbObject.getString(valueKey))) {
					System.out.println(fbLoginParams.get(valueKey));
					System.out.println(fbObject.getString(valueKey));
					postWebserviceParam.put(fbLoginParams.get(valueKey),
							crypt.encrypt(fbObject.getString(valueKey), key, iv)[0]);
				}
			}
			// This print reads picture.data.url before the put below does, so a missing picture
			// already fails here.
			System.out.println("Image Url = "
					+ fbObject.getJSONObject("picture").getJSONObject("data")
							.getString("url"));
			postWebserviceParam.put("image", crypt.encrypt(fbObject
					.getJSONObject("picture").getJSONObject("data")
					.getString("url"), key, iv)[0]);
		}

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);
		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * jsonRegistration must parse as a JSON array of objects. Every key of every object is
	 * encrypted and sent under its own name.
	 */
	public void registrationOrUpdateProfile(String jsonRegistration,
			TaskFinish taskFinish, String func) throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(func, key, iv)[0]);

		// If the string is not a JSON array, or an element is not an object, JSONException is
		// thrown and no request is sent.
		JSONArray registration = new JSONArray(jsonRegistration);
		int registrationSize = registration.length();
		System.out.println(registration.toString());
		for (int i = 0; i < registrationSize; i++) {
			JSONObject data = registration.getJSONObject(i);
			Iterator<String> iterator = data.keys();

			while (iterator.hasNext()) {
				String ikey = iterator.next();
				System.out.println(ikey + " - " + data.getString(ikey));

				// HashMap.put replaces earlier values, so a key repeated in a later object wins.
				// For [{"a":"1"},{"a":"2"}], a is sent as the encrypted "2".
				postWebserviceParam.put(ikey,
						crypt.encrypt(data.getString(ikey), key, iv)[0]);
			}

		}

		// Update requests get MEMBER_ID from preferences, or the empty string if none is stored.
		// Every other func is treated as a registration and gets REG_TYPE "app" and platform
		// "android". Both branches run after the loop, so they replace same-named keys from the
		// array.
		if (func.matches(FunctionAndParameter.UPDATE_MEMBER_PROFILE)) {
			String memberID = AppPreference.getString(
					FunctionAndParameter.MEMBER_ID, "");
			postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
					crypt.encrypt(memberID, key, iv)[0]);
		} else {

			postWebserviceParam.put(FunctionAndParameter.REG_TYPE,
					crypt.encrypt("app", key, iv)[0]);
			postWebserviceParam.put("platform",
					crypt.encrypt("android", key, iv)[0]);
		}
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * Always sends the APP_REGISTRAION function, whatever the array holds.
	 */
	public void editProfile(String jsonRegistration, TaskFinish taskFinish)
			throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);
		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.APP_REGISTRAION, key, iv)[0]);

		JSONArray registration = new JSONArray(jsonRegistration);
		int registrationSize = registration.length();
		System.out.println(registration.toString());
		// platform is put before the loop, so a "platform" key in the array replaces "android".
		// This is the reverse of registrationOrUpdateProfile, which puts it after the loop.
		postWebserviceParam.put("platform",
				crypt.encrypt("android", key, iv)[0]);

		for (int i = 0; i < registrationSize; i++) {
			JSONObject data = registration.getJSONObject(i);
			Iterator<String> iterator = data.keys();

			while (iterator.hasNext()) {
				String ikey = iterator.next();
				System.out.println(ikey + " - " + data.getString(ikey));

				postWebserviceParam.put(ikey,
						crypt.encrypt(data.getString(ikey), key, iv)[0]);
			}

		}
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);
	}

	/**
	 * Sends memberID with the MY_CAMPAIGN_LIST function. memberID is encrypted as given, with no
	 * blank check.
	 */
	public void myCampaignList(String memberID, TaskFinish taskFinish)
			throws Exception {
		clearWebParam();

		/**
		 * Create SHA Key, IV
		 */

		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		
		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.MY_CAMPAIGN_LIST, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
				crypt.encrypt(memberID, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * Returns a two-element array, the GET map then the POST map, with no URL and no task, so the
	 * caller does the sending. The returned maps are this instance's fields, and the next request
	 * method swaps in new ones.
	 */
	public Object[] createSyncParam(String tableName) {
		clearWebParam();
		try {
			// Uses a local CryptLib, so this path does not depend on the crypt field.
			CryptLib crypt = new CryptLib();
			String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
			String iv = crypt.generateRandomIV(16);

			// LOYALTY_PROFILE is fetched through the CORE category's "complete_data" function,
			// with the stored member ID. Any other table name goes through the JSON category's
			// FETCH function, with the name sent under TABLE.
			if (tableName.matches(FunctionAndParameter.LOYALTY_PROFILE)) {

				System.out.println(AppPreference.getString(
						FunctionAndParameter.MEMBER_ID, ""));
				String memberID = AppPreference.getString(
						FunctionAndParameter.MEMBER_ID, "");
				System.out.println("memberID -----" + memberID);
				postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
						crypt.encrypt(memberID, key, iv)[0]);
				
				getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt("complete_data", key, iv)[0]);

				
				getWebserviceParam.put(FunctionAndParameter.CATEGORY,
						crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
				
				

			} else {
				getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.JSON, key, iv)[0]);
				getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.FETCH, key, iv)[0]);
				getWebserviceParam.put(FunctionAndParameter.TABLE,crypt.encrypt(tableName, key, iv)[0]);	

			}
			
			postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
			postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		} catch (Exception e) {
			// Any failure, including a null tableName, is printed, and the maps are returned as
			// filled so far. The caller may therefore get empty maps, or maps without OAUTH and
			// TOKEN.
			e.printStackTrace();
		}
		return new Object[] { getWebserviceParam, postWebserviceParam };
	}

	/**
	 * Assigns new maps rather than calling clear(), so maps already passed to a task, or returned
	 * by createSyncParam, keep their contents.
	 */
	private void clearWebParam() {
		getWebserviceParam = new HashMap<String, String>();
		postWebserviceParam = new HashMap<String, String>();
	}

	/**
	 * Sends memberID with the MY_MERCHANT_LIST function; the parameter order is the reverse of
	 * getCompleteMerchantData's.
	 */
	public void getMyMerchantList(TaskFinish taskFinish, String memberID)
			throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.MY_MERCHANT_LIST, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
				crypt.encrypt(memberID, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * Both IDs are encrypted into the POST map, under MEMBER_ID and MERCHANT_ID, for the
	 * COMPLETE_MERCHANT_DATA function.
	 */
	public void getCompleteMerchantData(TaskFinish taskFinish,
			String memberID, String merchantID) throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.COMPLETE_MERCHANT_DATA, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
				crypt.encrypt(memberID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.MERCHANT_ID,
				crypt.encrypt(merchantID, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * Requests COMPLETE_DATA for the given memberID.
	 */
	public void getUserProfile(TaskFinish taskFinish, String memberID)
			throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.COMPLETE_DATA, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
				crypt.encrypt(memberID, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };

		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	public void getMerchantList(TaskFinish taskFinish, String memberID)
			throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.MERCHANT_LIST, key, iv)[0]);
		// A memberID that is blank according to Util.isBlank is left out. The request then carries
		// only the category, the function, the key and the IV.
		if (!Util.isBlank(memberID)) {
			System.out.println("memberID = " + memberID);
			postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
					crypt.encrypt(memberID, key, iv)[0]);
		}

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	public void resendActivation(TaskFinish taskFinish, String email)
			throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		// Here CATEGORY and FUNCTION go into the POST map, so the GET map passed to the task is
		// empty.
		postWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.RESEND_ACTIVATION, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.EMAIL,
				crypt.encrypt(
						email,
						key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}

	/**
	 * Sends both IDs with the JOIN_MERCHANT function, laid out like getCompleteMerchantData.
	 */
	public void joinMerchant(TaskFinish taskFinish, String memberID,
			String merchantID) throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY,
				crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION,
				crypt.encrypt(FunctionAndParameter.JOIN_MERCHANT, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID,
				crypt.encrypt(memberID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.MERCHANT_ID,
				crypt.encrypt(merchantID, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}
	
	/**
	 * The old password, the new password and memberID are each encrypted with the same key and IV.
	 */
	public void changeOldPasswordToNewPassword(TaskFinish taskFinish, String memberID, String oldPassword, String newPassword) throws Exception{
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.CHANGE_PASSWORD, key, iv)[0]);

		postWebserviceParam.put(FunctionAndParameter.OLD_PASSWORD,crypt.encrypt(oldPassword, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.NEW_PASSWORD,crypt.encrypt(newPassword, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt(memberID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object [] params = new Object[]{FunctionAndParameter.API_URL , "BOTH" ,getWebserviceParam, postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);

	}
	
	/**
	 * Sends memberID with the VOUCHER_LIST function.
	 */
	public void getMyVoucherLists(TaskFinish taskFinish, String memberID) throws Exception{
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.VOUCHER_LIST, key, iv)[0]);
		System.out.println("memberID = " + memberID);
		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt(memberID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);
		
	}
	
	/**
	 * Sends the product ID under PRODUCT_ID, next to MEMBER_ID, for RESERVE_PRODUCT.
	 */
	public void reserveItem(TaskFinish taskFinish, String memberID,String prodID) throws Exception {
		clearWebParam();
		String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
		String iv = crypt.generateRandomIV(16);

		getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
		getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.RESERVE_PRODUCT, key, iv)[0]);
		System.out.println("memberID = " + memberID);
		postWebserviceParam.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt(memberID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.PRODUCT_ID, crypt.encrypt(prodID, key, iv)[0]);
		postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
		postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

		Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
				postWebserviceParam };
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(params);
		arrayWebService.setOnTaskFinish(taskFinish);
		
	}

	/**
	 * Does not throw. Any failure while building or starting the request is printed, and
	 * taskFinish is not called from here.
	 */
	public void verifyCard(TaskFinish taskFinish, String qrcode) {

		// Assigning new maps here has the same effect as clearWebParam.
		getWebserviceParam = new HashMap<String, String>();
		postWebserviceParam = new HashMap<String, String>();

		try {
			String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
			String iv = crypt.generateRandomIV(16);

			getWebserviceParam.put(FunctionAndParameter.CATEGORY,
					crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);

			getWebserviceParam
					.put(FunctionAndParameter.FUNCTION,crypt.encrypt(
							FunctionAndParameter.CHECK_QR_CARD, key, iv)[0]);

			// qrcode is sent under QR_CARD, the same constant that login uses to read the saved
			// card for MEMBERCODE.
			postWebserviceParam.put(FunctionAndParameter.QR_CARD,
					crypt.encrypt(qrcode, key, iv)[0]);

			postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
			postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

			Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
					postWebserviceParam };

			JSONArrayWebService arrayWebService = new JSONArrayWebService();
			// The listener is attached before execute here.
			arrayWebService.setOnTaskFinish(taskFinish);
			arrayWebService.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends mobile under USERNAME and code under ACTIVATION_CODE for the CARD_ACTIVATION function.
	 * Failures are printed, not thrown.
	 */
	public void verifyAccount(TaskFinish taskFinish, String mobile, String code) {

		getWebserviceParam = new HashMap<String, String>();
		postWebserviceParam = new HashMap<String, String>();

		try {
			// A local CryptLib is created on each call.
			CryptLib crypt = new CryptLib();
			String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
			String iv = crypt.generateRandomIV(16);

			getWebserviceParam.put(FunctionAndParameter.CATEGORY,
					crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);

			getWebserviceParam
					.put(FunctionAndParameter.FUNCTION,crypt.encrypt(
							FunctionAndParameter.CARD_ACTIVATION, key, iv)[0]);

			postWebserviceParam.put(FunctionAndParameter.USERNAME,
					crypt.encrypt(mobile, key, iv)[0]);
			postWebserviceParam.put(FunctionAndParameter.ACTIVATION_CODE,
					crypt.encrypt(code, key, iv)[0]);
			postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
			postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

			Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
					postWebserviceParam };

			JSONArrayWebService arrayWebService = new JSONArrayWebService();
			arrayWebService.setOnTaskFinish(taskFinish);
			arrayWebService.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same USERNAME field as verifyAccount, but with the CARD_ACTIVATION_RESEND function
	 * and no code.
	 */
	public void resendCode(TaskFinish taskFinish, String mobile) 
	{

		getWebserviceParam = new HashMap<String, String>();
		postWebserviceParam = new HashMap<String, String>();

		try {
			CryptLib crypt = new CryptLib();
			String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
			String iv = crypt.generateRandomIV(16);

			getWebserviceParam.put(FunctionAndParameter.CATEGORY,
					crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);

			getWebserviceParam
					.put(FunctionAndParameter.FUNCTION,crypt.encrypt(
							FunctionAndParameter.CARD_ACTIVATION_RESEND, key, iv)[0]);

			postWebserviceParam.put(FunctionAndParameter.USERNAME,
					crypt.encrypt(mobile, key, iv)[0]);
			postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
			postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

			Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
					postWebserviceParam };

			JSONArrayWebService arrayWebService = new JSONArrayWebService();
			arrayWebService.setOnTaskFinish(taskFinish);
			arrayWebService.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * param must be a JSON object string, and each of its keys is sent encrypted under its own
	 * name. The category is the literal "tablet", not CORE.
	 */
	public void renewAccount(TaskFinish taskFinish, String param)
	{
		getWebserviceParam = new HashMap<String, String>();
		postWebserviceParam = new HashMap<String, String>();

		try {
			CryptLib crypt = new CryptLib();
			String key = crypt.SHA256(crypt.generateRandomIV(16), 32);
			String iv = crypt.generateRandomIV(16);

			// Only this method sends a category other than CORE or JSON.
			getWebserviceParam.put(FunctionAndParameter.CATEGORY, crypt.encrypt("tablet", key, iv)[0]);
			getWebserviceParam.put(FunctionAndParameter.FUNCTION, crypt.encrypt(
							FunctionAndParameter.RENEWAL, key, iv)[0]);

			// platform and regtype are put before the loop, so same-named keys in param replace
			// "android" and "card".
			postWebserviceParam.put("platform", crypt.encrypt("android", key, iv)[0]);
			postWebserviceParam.put("regtype", crypt.encrypt("card", key, iv)[0]);
			
			// Invalid JSON, or any encryption failure, is caught below and printed, and no task is
			// started.
			JSONObject jsonObject = new JSONObject(param);
	        Iterator<String> iterator = jsonObject.keys();
	        while (iterator.hasNext()) {
				String ikey = iterator.next();
				System.out.println(ikey + " - " + jsonObject.getString(ikey));
				postWebserviceParam.put(ikey,crypt.encrypt(jsonObject.getString(ikey), key, iv)[0]);
	        }
			
			postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
			postWebserviceParam.put(FunctionAndParameter.TOKEN, iv);

			Object[] params = new Object[] { FunctionAndParameter.API_URL, "BOTH", getWebserviceParam,
					postWebserviceParam };

			JSONArrayWebService arrayWebService = new JSONArrayWebService();
			arrayWebService.setOnTaskFinish(taskFinish);
			arrayWebService.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
