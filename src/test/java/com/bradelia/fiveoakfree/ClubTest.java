package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	private static final int EStartChannels = 21;
	private static final int EStopChannel = 22;
	private static final int ETournamentId = 18;
	private static final int ERequestResults = 19;
	private static final int ETournamentScore = 20;
	private static final int EDebugInfo = 23;

	private LocalPubNubServer server;
	private Game game;

	@Before
	public void startServer() throws Exception
		{
		server = new LocalPubNubServer();
		System.setProperty("fiveoak.pubnub.origin", server.origin());
		game = new Game();
		}

	@After
	public void stop()
		{
		PubNub client = Game.field(game.activity, "iPubNubEngine");
		if (client != null)
			{
			client.forceDestroy();
			}
		server.stop();
		System.clearProperty("fiveoak.pubnub.origin");
		}

	@Test
	public void tournamentRoundTripThroughTheServer()
		{
		game.engineAsks(EStartChannels, 2);
		game.waitForEngine("connections established: 0");
		game.engineAsks(ETournamentId, 0);
		game.waitForEngine("new tournament id 1, type 1, club CLUB000000000001, user " + userId());
		game.engineAsks(ETournamentScore, 0);
		game.waitForEngine("score submitted: 0");
		game.engineAsks(ERequestResults, 0);
		game.waitForEngine("tournament result 1, type 1, club CLUB000000000001, 1 players: Player 1 180");
		game.waitForEngine("command 16 after 3 frames");
		}

	private String userId()
		{
		ServerChannelInfo info = Game.field(game.activity, "iServerChannelInfo");
		return info.iOwnerId;
		}
	}
