/*
 * Tests the PubNub club channels and tournament requests against a LocalPubNubServer. The server
 * origin is set as a system property before the Game is built, so the activity's client connects
 * to the local server. After each test the client is force-destroyed, the server is stopped and
 * the property is cleared, so the next test starts clean. Answers arrive as PubNub callbacks on
 * the main looper, so the tests wait on engine log lines instead of asserting straight after
 * engineAsks.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.PubNub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pubnubserver.LocalPubNubServer;

@RunWith(RobolectricTestRunner.class)
public class ClubTest
	{
	/**
	 * Dialog types that the engine passes to fromJNIDisplayDialog for club server work.
	 */
	private static final int ETournamentId = 18;
	private static final int ERequestResults = 19;
	private static final int ETournamentScore = 20;
	private static final int EStartChannels = 21;
	private static final int EStopChannel = 22;
	private static final int EDebugInfo = 23;
	/**
	 * A club id has 16 characters, and channelNamesAreParsed shows channel names built as club id,
	 * '.', 16-character user id, then a suffix.
	 */
	private static final String KClub1 = "CLUB000000000001";

	private LocalPubNubServer server;
	private Game game;

	@Before
	public void startServer() throws Exception
		{
		server = new LocalPubNubServer();
		// Must be set before new Game(), because the activity reads the origin when it builds its
		// client.
		System.setProperty("fiveoak.pubnub.origin", server.origin());
		game = new Game();
		}

	@After
	public void stop()
		{
		PubNub client = Game.field(game.activity, "iPubNubEngine");
		// The client is null when no test step created it, and forceDestroy ends its threads so
		// that they do not outlive the stopped server.
		if (client != null)
			{
			client.forceDestroy();
			}
		server.stop();
		System.clearProperty("fiveoak.pubnub.origin");
		}

	private ServerChannelInfo channels()
		{
		return Game.field(game.activity, "iServerChannelInfo");
		}

	private long count(String message)
		{
		return Game.engineLog().stream().filter(m -> m.equals(message)).count();
		}

	@Test
	public void tournamentRoundTripThroughTheServer()
		{
		// the club's channel is not connected yet: it is subscribed first, and the request follows
		game.engineAsks(ETournamentId, 0);
		// The id answer comes back asynchronously and echoes the club id and the owner id held in
		// the channel info.
		game.waitForEngine("new tournament id 1, type 1, club " + KClub1 + ", user " + channels().iOwnerId);
		game.engineAsks(ETournamentScore, 0);
		game.waitForEngine("score submitted: 0");
		game.engineAsks(ERequestResults, 0);
		game.waitForEngine("tournament result 1, type 1, club " + KClub1 + ", 1 players: Player 1 180");
		// Command 16 follows the delivery of a tournament result.
		game.waitForEngine("command 16 after 3 frames");
		game.engineAsks(EDebugInfo, 0);
		// The debug-info dialog writes the latest tournament info under the "PNP" tag.
		game.waitForLog("PNP", "TournamentInfo, TID:1 TT:1 PLY:1");
		}

	@Test
	public void startAndStopChannels()
		{
		game.engineAsks(EStartChannels, 2);
		game.waitForEngine("connections established: 0");
		assertEquals(2, channels().iChannelStatus[0]);
		assertEquals(2, channels().iChannelStatus[1]);
		// Both channels are already connected, so the second answer arrives within engineAsks's
		// idle rounds and needs no wait.
		game.engineAsks(EStartChannels, 2);
		assertEquals(2, count("connections established: 0"));

		// The first stop resets slot 1's status to 0 but keeps its club id. The second stop clears
		// that id and leaves slot 0 untouched.
		game.engineAsks(EStopChannel, 0);
		assertEquals(0, channels().iChannelStatus[1]);
		assertEquals("CLUB000000000002", channels().iClubId[1]);
		game.engineAsks(EStopChannel, 0);
		assertNull(channels().iClubId[1]);
		assertEquals(KClub1, channels().iClubId[0]);
		}

	@Test
	public void anAnswerWithoutAJsonObjectFailsTheRequest()
		{
		// A bare number in place of a JSON object fails request 0, the id that AppGLSurfaceView
		// names EServerRequestTournamentId.
		game.activity.handleNewTournamentId(KClub1 + ".0123456789abcdef.nt.1", new JsonPrimitive(5));
		assertEquals(1, count("server request 0 failed"));
		}

	@Test
	public void aSubscribeErrorFailsTheClubsPendingRequests()
		{
		// With the server down, subscribing fails. The pending score gets -1 and slot 0 is
		// cleared, and later requests fail until channels start again.
		server.stop();
		game.engineAsks(ETournamentScore, 0);
		game.waitForEngine("score submitted: -1");
		assertNull(channels().iClubId[0]);
		game.engineAsks(ETournamentId, 0);
		game.waitForEngine("server request 0 failed");
		game.engineAsks(EStartChannels, 2);
		game.waitForEngine("connections established: -1");
		}

	@Test
	public void resultsAloneOrInASetWithUpToTenPlayers()
		{
		StringBuilder players = new StringBuilder();
		for (int lc=0;lc<12;lc++)
			{
			// Builds 12 players with scores 100 down to 89 and names P0 to P11.
			players.append(lc == 0 ? "" : ",").append("{\"ICON\":1,\"SCORE\":").append(100 - lc).append(",\"NAME\":\"P").append(lc).append("\",\"UID\":\"U").append(lc).append("\"}");
			}
		String channel = KClub1 + ".0123456789abcdef.result";
		String many = "{\"TID\":4,\"TT\":2,\"PLY\":12,\"RES\":[" + players + "]}";
		// A SET that holds two results is handled first, then a single result object on the same
		// channel.
		game.activity.handleTournamentResultMessage(channel, JsonParser.parseString("{\"SET\":[" + many + ",{\"TID\":5,\"TT\":2,\"PLY\":0,\"RES\":[]}]}"));
		game.activity.handleTournamentResultMessage(channel, JsonParser.parseString("{\"TID\":6,\"TT\":3,\"PLY\":0,\"RES\":[]}"));
		game.idle();
		// The line reports 12 players but lists only P0 to P9, so at most ten players reach the
		// engine.
		assertEquals(1, count("tournament result 4, type 2, club " + KClub1 + ", 12 players: P0 100 P1 99 P2 98 P3 97 P4 96 P5 95 P6 94 P7 93 P8 92 P9 91"));
		assertEquals(1, count("tournament result 5, type 2, club " + KClub1 + ", 0 players:"));
		assertEquals(1, count("tournament result 6, type 3, club " + KClub1 + ", 0 players:"));
		// Three results arrive in two messages, and command 16 comes once per message, giving 2.
		assertEquals(2, count("command 16 after 3 frames"));
		}

	@Test
	public void channelNamesAreParsed()
		{
		FiveOakFree app = game.activity;
		String owner = KClub1 + ".0123456789abcdef";
		assertEquals(KClub1, app.pnbExtractClubId(owner + ".nt.3"));
		assertEquals("0123456789abcdef", app.pnbExtractUserId(owner + ".nt.3"));
		// Suffix codes are 1 for "result", 2 for "nt.", 3 for "info" and 0 for anything else; a
		// name too short to hold the owner prefix also gives 0.
		assertEquals(1, app.pnbParseChannelName(owner + ".result"));
		assertEquals(2, app.pnbParseChannelName(owner + ".nt.3"));
		assertEquals(3, app.pnbParseChannelName(owner + ".info"));
		assertEquals(0, app.pnbParseChannelName(owner + ".x"));
		assertEquals(0, app.pnbParseChannelName("short.result"));

		ServerTournamentInfo info = new ServerTournamentInfo();
		info.Reset();
		// "nt." carries type_subtournament_resulttime, split on underscores.
		app.pnbExtractTournamentInfo(owner + ".nt.7_2_1700000000", info);
		assertEquals(7, info.iTournamentType);
		assertEquals(2, info.iSubTournament);
		assertEquals(1700000000L, info.iResultTime);
		// "nt.1000" is rejected with type -1 while "nt.42" is accepted, so a cap on the type lies
		// between the two values.
		app.pnbExtractTournamentInfo(owner + ".nt.1000", info);
		assertEquals(-1, info.iTournamentType);
		app.pnbExtractTournamentInfo(owner + ".nt.42", info);
		assertEquals(42, info.iTournamentType);
		}

	@Test
	public void channelSlotRules()
		{
		ServerChannelInfo info = new ServerChannelInfo();
		// Slots fill in order from 0, and once all KMaxClubsForUI slots are used an add returns
		// -1.
		for (int lc=0;lc<ServerChannelInfo.KMaxClubsForUI;lc++)
			{
			assertEquals(lc, info.SciAddClubId("club" + lc, "chan" + lc));
			}
		assertEquals(-1, info.SciAddClubId("club6", "chan6"));
		assertEquals(false, info.SciAllClubChannelsConnected());
		// Clearing slot 2 leaves a gap, and both lookups must scan past it to reach slot 4.
		info.SciResetChannel(2);
		// both scans go on past a gap
		assertEquals(4, info.SciContainsClubId("club4"));
		assertEquals(4, info.SciContainsChannelName("chan4"));
		info.iChannelStatus[0] = ServerChannelInfo.KChannelStatusConnected;
		info.iChannelStatus[1] = ServerChannelInfo.KChannelStatusConnected;
		info.iChannelStatus[3] = ServerChannelInfo.KChannelStatusConnecting;
		// Only disconnected slots are reset, so slots 0, 1 and 3 keep their ids while 4 and 5 are
		// cleared, which is why "chan4" is gone by the check below.
		info.SciResetAllDisconnectedChannels();
		assertEquals(false, info.SciAllClubChannelsConnected());
		info.iChannelStatus[3] = ServerChannelInfo.KChannelStatusConnected;
		// This is true once slot 3 connects, so empty slots do not count against the all-connected
		// check.
		assertEquals(true, info.SciAllClubChannelsConnected());
		assertEquals(0, info.SciContainsClubId("club0"));
		assertEquals(3, info.SciContainsChannelName("chan3"));
		assertEquals(-1, info.SciContainsChannelName("chan4"));
		// A new club takes the lowest free slot, which is the gap at 2.
		assertEquals(2, info.SciAddClubId("club7", "chan7"));
		}
	}
