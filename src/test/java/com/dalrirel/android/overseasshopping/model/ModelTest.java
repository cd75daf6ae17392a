/*
 * Exercises the network model classes against the stub shop server that AppTest provides, checking
 * both the callbacks they fire and the server state they leave behind. Each callback appends a tag
 * to the shared calls list. Each test waits on that list's size, so the order of outcomes is
 * asserted and not just their presence. Server-side effects are read back from server.snapshot()
 * as Gson JSON, walking orders and their shipments by id.
 */
package com.dalrirel.android.overseasshopping.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.Shipment;
import com.dalrirel.android.overseasshopping.mvp.model.ShipmentItem;
import com.dalrirel.android.overseasshopping.mvp.model.UserAndClaims;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.MultiRequest;
import com.dalrirel.network.MultiRequestCommon;
import com.dalrirel.network.MultiRequestManager;
import com.dalrirel.network.UtilVolley;
import com.extra.interfaces.OnRequestListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ModelTest extends AppTest {

	/**
	 * Outcomes of every callback, in arrival order. Tests wait for the size to grow by one per
	 * request, so each assertion reads the entry of the matching request.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Set only by a successful login, so a failed login leaves the earlier value in place.
	 */
	private UserAndClaims signedIn;

	/**
	 * A fresh callback per login call; all of them share calls, so the second login's outcome
	 * lands at index 1.
	 */
	private IModelResponse<UserAndClaims> loginResponse() {
		return new IModelResponse<UserAndClaims>() {
			@Override
			public void onSuccess(UserAndClaims model, ArrayList<UserAndClaims> list) {
				signedIn = model;
				calls.add("success");
			}

			@Override
			public void onError(String msg) {
				calls.add("error");
			}
		};
	}

	@Test
	public void signInGivesTheTokenAndStoreAndAWrongPasswordFails() {
		new LoginModel().login(SELLER, SELLER_PASSWORD, loginResponse());
		waitFor(() -> calls.size() == 1);
		assertEquals("success", calls.get(0));
		assertNotNull(signedIn.getJwt_claims().getToken());
		assertEquals(STORE_ID, signedIn.getUser().getStore().getId());

		// Same user with a different password must reach onError, and signedIn keeps the first
		// login's value.
		new LoginModel().login(SELLER, "wrong-password", loginResponse());
		waitFor(() -> calls.size() == 2);
		assertEquals("error", calls.get(1));
	}

	/**
	 * onNetError prefixes "net ", so a transport failure never equals the server message that the
	 * assertions expect.
	 */
	private OnRequestListener<Object> tokenListener() {
		return new OnRequestListener<Object>() {
			@Override
			public void onSuccess(Object model, ArrayList<Object> models, String messagePrompt) {
				calls.add("valid");
			}

			@Override
			public void onResponseError(String errorMessage, String data) {
				calls.add(errorMessage);
			}

			@Override
			public void onNetError(String errorMessage, String data) {
				calls.add("net " + errorMessage);
			}
		};
	}

	@Test
	public void checkTokenTellsAnUnknownTokenFromAnIssuedOne() {
		// The header set on the shared Volley helper is the token checkToken sends; an unknown
		// value must come back through onResponseError with the server's message.
		BaseApplication.getUtilVolley().addHeader("Authorization", "unknown-token");
		new UserModel().checkToken(tokenListener());
		waitFor(() -> calls.size() == 1);
		assertEquals("登录时长已过期", calls.get(0));

		// Replacing the header with a token the stub issued for the seller must reach onSuccess
		// instead.
		BaseApplication.getUtilVolley().addHeader("Authorization", server.tokenFor(SELLER));
		new UserModel().checkToken(tokenListener());
		waitFor(() -> calls.size() == 2);
		assertEquals("valid", calls.get(1));
	}

	@Test
	public void followingAProductCountsOnThatProduct() {
		signIn();
		new ProductModel().followProduct(2, server.tokenFor(SELLER), new UtilVolley.JsonResponse() {
			@Override
			public void onSuccess(JSONObject response, JSONArray responseArray) {
				calls.add("followed");
			}

			@Override
			public void onError(VolleyError error) {
				calls.add("error");
			}
		});
		waitFor(() -> calls.size() == 1);
		assertEquals("followed", calls.get(0));
		// The follower count is read from the second entry of the snapshot's products array, so
		// this check depends on the seed's product order.
		assertEquals(15401, server.snapshot().getAsJsonArray("products").get(1).getAsJsonObject().get("followers").getAsInt());
	}

	private static ShipmentItem item(String company, String tracking) {
		ShipmentItem item = new ShipmentItem();
		item.setCompanyName(company);
		item.setTracking(tracking);
		return item;
	}

	/** The shipments of the seed's orders waiting to be shipped. */
	private List<Integer> readyShipments() {
		// Ids come in seed order, orders first and then their shipments; the batch test below
		// needs at least two of them.
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement order : server.snapshot().getAsJsonArray("orders")) {
			for (JsonElement shipment : order.getAsJsonObject().getAsJsonArray("shipments")) {
				if ("ready".equals(shipment.getAsJsonObject().get("state").getAsString())) {
					ids.add(shipment.getAsJsonObject().get("id").getAsInt());
				}
			}
		}
		return ids;
	}

	/**
	 * Returns the logistics array of the shipment with that id, or null when no order holds it.
	 */
	private JsonArray logistics(int shipmentId) {
		for (JsonElement order : server.snapshot().getAsJsonArray("orders")) {
			for (JsonElement shipment : order.getAsJsonObject().getAsJsonArray("shipments")) {
				JsonObject s = shipment.getAsJsonObject();
				if (s.get("id").getAsInt() == shipmentId) {
					return s.getAsJsonArray("logistics");
				}
			}
		}
		return null;
	}

	@Test
	public void repeatedParamsReachTheServerInOrderAndABatchAnswersOnceWhenAllAreDone() {
		signIn();
		List<Integer> ready = readyShipments();
		ArrayList<ShipmentItem> items = new ArrayList<ShipmentItem>();
		items.add(item("顺丰", "SF001"));
		items.add(item("EMS", "EMS002"));
		// One manager watches both attached requests and reports the batch through onReady, which
		// the test expects exactly once.
		MultiRequestManager manager = new MultiRequestManager();
		final List<MultiRequest.RequestState> states = new ArrayList<MultiRequest.RequestState>();
		manager.setOnReadyHandler(new MultiRequestManager.IOnReady() {
			@Override
			public void onReady(int id, MultiRequest.RequestState requestState) {
				states.add(requestState);
			}
		});
		MultiRequestCommon<Shipment> first = new MultiRequestCommon<Shipment>(null);
		MultiRequestCommon<Shipment> unknown = new MultiRequestCommon<Shipment>(null);
		manager.attach(first);
		manager.attach(unknown);
		new ShipmentModel().ship(STORE_ID, ready.get(0), items, first);
		// The test expects this id to be unknown to the server, so this request fails and the
		// batch must report ERROR.
		new ShipmentModel().ship(STORE_ID, 999999, items, unknown);
		waitFor(() -> !states.isEmpty());
		// Keeps running after the first callback, so a second, late onReady would show up as a
		// size of 2.
		runFor(500);
		assertEquals(1, states.size());
		assertEquals(MultiRequest.RequestState.ERROR, states.get(0));

		// The failing sibling does not undo the first request: both logistics rows reach the
		// server in the order of items, SF001 first and EMS second.
		JsonArray logistics = logistics(ready.get(0));
		assertEquals(2, logistics.size());
		assertEquals("SF001", logistics.get(0).getAsJsonObject().get("tracking").getAsString());
		assertEquals("EMS", logistics.get(1).getAsJsonObject().get("company").getAsString());

		// Detaches the finished batch so the next request is judged alone; states is cleared so
		// index 0 is its answer.
		manager.clear();
		states.clear();
		MultiRequestCommon<Shipment> second = new MultiRequestCommon<Shipment>(null);
		manager.attach(second);
		new ShipmentModel().ship(STORE_ID, ready.get(1), items, second);
		waitFor(() -> !states.isEmpty());
		assertTrue(states.get(0) == MultiRequest.RequestState.SUCCESS);
	}
}
