/*
 * Declares the two calls to the message-config service. Each returns a Call that only runs when
 * executed or enqueued.
 */
package com.syratec.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The cloud message-config service: the SMS numbers of each campaign.
 */
public interface MessageConfigService {

	@PUT("tenants/{tenantId}/campaigns/{campaignId}/socials")
	Call<Void> updateSocials(@Path("tenantId") long tenantId, @Path("campaignId") long campaignId, @Body Socials socials);

	/**
	 * The channel enum enters the path by its name, for example SMS. Retrofit URL-encodes the
	 * address.
	 */
	@DELETE("tenants/{tenantId}/campaigns/{campaignId}/socials/{channel}/{address}")
	Call<Void> deleteSocial(@Path("tenantId") long tenantId, @Path("campaignId") long campaignId,
			@Path("channel") Channel channel, @Path("address") String address);
}
