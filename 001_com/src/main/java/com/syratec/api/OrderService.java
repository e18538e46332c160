package com.syratec.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The cloud order service: SMS enable and disable orders.
 */
public interface OrderService {

	@POST("orders")
	Call<OrderResponse> createOrder(@Body OrderRequest order);
}
