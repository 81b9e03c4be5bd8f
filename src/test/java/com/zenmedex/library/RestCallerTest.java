package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.zenmedex.library.dto.ConfirmMarkerRequest;
import com.zenmedex.library.dto.GetMarkersByRectangleRequest;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.P;
import com.zenmedex.library.dto.PingRequest;
import com.zenmedex.library.dto.Session;
import com.zenmedex.library.rest.RestCaller;
import com.zenmedex.stub.RestStubServer;

import org.junit.Test;

import java.util.List;

/** The REST client, as BaseZenmeDexActivity builds it. */
public class RestCallerTest extends AppTestCase {

	@Test
	public void aMarkerReadBackKeepsItsDateTypeAndConfirmations() {
		MainActivity activity = startMain();
		RestCaller rest = activity.getRest();
		long before = System.currentTimeMillis() / 1000 * 1000;
		MyMarker created = createMarker(activity, 40.4168, -3.7038, MarkerType.TRAFFIC_EVENT);
		assertTrue(created.getCreated().getTime() >= before && created.getCreated().getTime() <= System.currentTimeMillis());

		ConfirmMarkerRequest confirm = new ConfirmMarkerRequest();
		confirm.setVersion(activity.getWsVersion());
		confirm.setSession(new Session(app.getSessionId(), activity.getDeviceUuid()));
		confirm.setMarkerId(created.getId());
		confirm.setConfirmed(false);
		MyMarker confirmed = rest.confirmMarker(confirm).getMarker();

		GetMarkersByRectangleRequest request = new GetMarkersByRectangleRequest();
		request.setVersion(activity.getWsVersion());
		request.setSession(new Session(app.getSessionId(), activity.getDeviceUuid()));
		request.setNortheast(new P(new LatLng(41, -3)));
		request.setSouthwest(new P(new LatLng(40, -4)));
		request.setWithConfirmations(true);
		List<MyMarker> markers = rest.getMarkers(request).getMarkers();
		assertEquals(1, markers.size());
		MyMarker read = markers.get(0);
		assertEquals(created.getId(), read.getId());
		assertEquals(MarkerType.TRAFFIC_EVENT, read.getType());
		assertEquals(created.getCreated(), read.getCreated());
		assertEquals(new P(new LatLng(40.4168, -3.7038)), read.getCoord());
		read.updateConfirmationCount();
		assertEquals(0, read.getConfirmed());
		assertEquals(1, read.getNotSeen());
		assertEquals(confirmed.getConfirmations().get(0).getCreated(), read.getConfirmations().get(0).getCreated());

		confirm.setMarkerId(99);
		assertEquals(1, rest.getStatusCode(rest.confirmMarker(confirm)));
	}

	@Test
	public void anUnreachableOrRefusingServerGivesNullWithStatusOne() throws Exception {
		MainActivity activity = startMain();
		RestCaller rest = activity.getRest();
		PingRequest ping = new PingRequest();
		ping.setVersion(activity.getWsVersion());
		ping.setSession(new Session(app.getSessionId(), activity.getDeviceUuid()));
		assertTrue(rest.validate(rest.ping(ping)));

		server.stop();
		assertNull(rest.ping(ping));
		assertFalse(rest.validate(null));
		assertEquals(1, rest.getStatusCode(null));

		server = new RestStubServer(app.getString(R.string.rest_url), app.getString(R.string.credentials_username), "wrong",
				activity.getWsVersion(), 50);
		server.start();
		assertNull(rest.ping(ping));
	}
}
