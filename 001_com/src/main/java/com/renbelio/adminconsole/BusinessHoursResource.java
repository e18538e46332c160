/*
 * Serves REST GET, POST and DELETE on the business-hours settings of a tenant and an optional
 * profile named in the URL. Each handler first calls extractTenantProfileIds, which decodes the
 * names, resolves them into the tenantId and profileId fields and sets HTTP 400 on failure; the
 * handlers then read those fields. Storage goes through BusinessHoursDetails, and JSON conversion
 * through a Gson built with custom java.sql Date and Time adapters. Once the ids resolve, the HTTP
 * status is 200 and the outcome travels in the body's Status and MsgType.
 */
package com.renbelio.adminconsole;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class BusinessHoursResource extends ServerResource {

	private String tenantName = null;
	private long tenantId = -1;
	private String profileName = null;
	private Long profileId = -1l;
	private LoggerI log = Log5jImp.getInstance();
	
	/**
	 * Registers the inner Date and Time adapters defined at the end of this class, one
	 * deserializer and one serializer per type.
	 */
	private Gson gson = new GsonBuilder()
						.registerTypeAdapter(Date.class, new DateDeserializer())
						.registerTypeAdapter(Time.class, new TimeDeserializer())
						.registerTypeAdapter(Date.class, new DateSerializer())
						.registerTypeAdapter(Time.class, new TimeSerializer())
						.create();

	@Get
	public void handleGet() {
		if (!extractTenantProfileIds()) return;
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("MsgType", JSONResponse.MSG_GET_BUSINESS_HOUR_DETAILS);
			// Starts as the error status and stays so if the lookup returns null or a
			// JSONException cuts the steps short.
			jsonobj.put("Status", JSONResponse.ERROR_GETTING_BUSINESS_HOUR_DETAILS);
			BusinessHoursDetail businessHoursDetail = BusinessHoursDetails.get(tenantId, profileId);
			if(businessHoursDetail != null) {
				// A detail with both ids at -1 is treated as nothing stored and reported as
				// RESULT_EMPTY rather than as an error.
				if (businessHoursDetail.getTenantId()==-1 && businessHoursDetail.getProfileId() == -1) {
					jsonobj.put("Status", JSONResponse.RESULT_EMPTY);
				} else {
					JSONObject tempObj = new JSONObject(gson.toJson(businessHoursDetail));
					jsonobj.put("BusinessHourDetails", tempObj);
					jsonobj.put("Status", JSONResponse.RESULT_SUCCESS);
				}
			}
		} catch (JSONException ex) {
			log.exception(ex,"EXCEPTION: BusinessHoursResource::handleGet");
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(jsonobj);
		getResponse().setEntity(rep);
	}

	@Post
	public Representation accept(Representation entity) {
		if (!extractTenantProfileIds()) return null;
		Form postForm = new Form(entity);
		if (postForm.isEmpty()){
			log.error("BusinessHoursResource::accept Post form empty");
			getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			return null;
		}
		// The client posts the whole JSON object as the name of the first form parameter, so only
		// that name is read and any further parameters are ignored.
		Parameter parameter = postForm.get(0);
		String jsonString = parameter.getName().toString();		
		JSONObject jsonobj = new JSONObject();
		BusinessHoursDetail businessHoursDetail = null;
		try {
			businessHoursDetail = gson.fromJson(jsonString, BusinessHoursDetail.class);
		} catch (Exception ex){
			// Malformed JSON, or a Date or Time string the adapters reject, ends the request with
			// 400 and no body.
			log.exception(ex, "EXCEPTION: BusinessHoursResource::accept");
			getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			return null;
		}
		// The ids come from the URL, never from the body, because the fields are transient and
		// Gson leaves them at -1.
		businessHoursDetail.setTenantId(tenantId);
		businessHoursDetail.setProfileId(profileId);
		JSONResponse response = BusinessHoursDetails.createUpdate(businessHoursDetail);
		// On success the record is read back so the response shows what was stored; on any other
		// status only Status and MsgType are sent.
		businessHoursDetail = (response.getStatus() == JSONResponse.RESULT_SUCCESS) ? BusinessHoursDetails.get(Long.valueOf(tenantId),profileId) : null;
		try {
			if(businessHoursDetail != null) {
				JSONObject tempObj = new JSONObject(gson.toJson(businessHoursDetail));
				jsonobj.put("BusinessHourDetails",tempObj);
			}
			jsonobj.put("Status", response.getStatus());
			jsonobj.put("MsgType", response.getMsgType());
		} catch (Exception ex) {
			log.exception(ex,"EXCEPTION: BusinessHoursResource::accept");
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(jsonobj);
		getResponse().setEntity(rep);
		return rep;
	}

	@Delete
	public void handleDelete() {
		if (!extractTenantProfileIds()) return;
		JSONObject jsonobj = new JSONObject();
		// The int status from the store is passed to the body unchanged.
		int status = BusinessHoursDetails.delete(tenantId, profileId);
		try {
			jsonobj.put("MsgType", JSONResponse.MSG_DELETE_BUSINESS_HOUR_DETAILS);
			jsonobj.put("Status",status);
		} catch (JSONException ex) {
			log.exception(ex, "EXCEPTION:");
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(jsonobj);
		getResponse().setEntity(rep);
	}

	private boolean extractTenantProfileIds() {
		try {
			tenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			log.exception(ex, "EXCEPTION: BusinessHoursResource::extractTenantProfileIds");
			handleClientErrorBadRequest();
			return false;
		}
		try {
			// A missing profileName attribute makes decode throw on null. The empty catch below
			// swallows that and leaves profileName null, so the profile counts as not given.
			profileName = URLDecoder.decode((String) getRequest().getAttributes().get("profileName"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			log.exception(ex, "EXCEPTION: BusinessHoursResource::extractTenantProfileIds");
			handleClientErrorBadRequest();
			return false;
		} catch (Exception e) {			
		}

		// get tenantId
		tenantId = Tenants.getTenantId(tenantName);
		if(tenantId == -1) {
			log.error("BusinessHoursResource::extractTenantProfileIds(): tenantName " + tenantName + " invalid");
			handleClientErrorBadRequest();
			return false;
		}
		
		// get profileId which is optional
		profileId = (profileName!=null) ? Profiles.getProfileId(profileName, Long.valueOf(tenantId)) : -1;
		// The profile is optional: with no name its id is -1, but a given name that resolves to -1
		// is rejected as a bad request.
		if (profileName!=null && profileId == -1) {
			log.error("BusinessHoursResource::extractTenantProfileIds(): profileName " + profileName + " invalid");
			handleClientErrorBadRequest();
			return false;
		}
		return true;
	}
	
	private void handleClientErrorBadRequest() {
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
	}
	
	private class DateSerializer implements JsonSerializer<Date>{
		public JsonElement serialize(Date date, Type type, JsonSerializationContext context){
	        return new JsonPrimitive(date.toString());
		}
	}

	private class TimeSerializer implements JsonSerializer<Time>{
		public JsonElement serialize(Time time, Type type, JsonSerializationContext context){
			// Copies the millis into a Date only so it can be formatted. HH:mm drops the seconds,
			// so 09:30:45 is sent as 09:30.
			Date date = new Date(time.getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			DateFormat df = (DateFormat) sdf;
	        return new JsonPrimitive(df.format(date));
		}
	}

	private class DateDeserializer implements JsonDeserializer<Date>{
		public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException{
	        // Date.valueOf expects yyyy-mm-dd, the same shape Date.toString writes, and throws
	        // IllegalArgumentException on anything else.
	        return Date.valueOf(json.getAsString());
		}
	}

	private class TimeDeserializer implements JsonDeserializer<Time>{
		public Time deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException{
	        // Expects HH:mm and appends seconds so Time.valueOf receives hh:mm:ss; for example,
	        // 09:30 becomes 09:30:00.
	        return Time.valueOf(json.getAsString() + ":00");
		}
	}	
}
