// Stand-in for the PubNub network and the tournament server behind it (a game's server), which
// can't be had here. A small HTTP server on this machine's loopback address that speaks enough of
// PubNub's protocol for the PubNub Java SDK (subscribe long-poll with "a.b.*" wildcard channels,
// publish, leave), and answers the tournament requests published on tournament_idv3,
// tournament_scorev3, tournament_resultv3 and tournament_infov3 on the requester's channels.
package pubnubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalPubNubServer
{
	/**
	 * A subscribe is held at most 5 seconds here, against about 280 seconds on the real PubNub
	 * service.
	 */
	private static final long KLongPollMillis = 5000;
	private static final String KServerUuid = "tournament-server";

	private final HttpServer iServer;
	private final ExecutorService iExecutor;
	private final List<JsonObject> iMessages = new ArrayList<>();
	private final Map<Integer, Integer> iTournamentTypes = new LinkedHashMap<>();
	private final Map<Integer, JsonArray> iScores = new HashMap<>();
	private long iLastTimetoken;
	private boolean iStopped;

	/** Starts the server on a free port of the loopback address. */
	public LocalPubNubServer() throws IOException
	{
		iServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		iExecutor = Executors.newCachedThreadPool(runnable -> { Thread thread = new Thread(runnable, "LocalPubNubServer"); thread.setDaemon(true); return thread; });
		iServer.setExecutor(iExecutor);
		iServer.createContext("/", this::handle);
		iServer.start();
	}

	/** The origin to give the SDK: host and port, over plain http. */
	public String origin()
	{
		return "127.0.0.1:" + iServer.getAddress().getPort();
	}

	public void stop()
	{
		synchronized (this)
		{
			iStopped = true;
			notifyAll();
		}
		iServer.stop(0);
		iExecutor.shutdownNow();
	}

	private static String decode(String segment)
	{
		return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String[] path = exchange.getRequestURI().getRawPath().split("/");
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null) ? new String[0] : rawQuery.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], (keyValue.length > 1) ? decode(keyValue[1]) : "");
		}
		String answer;
		int status = 200;
		try
		{
			if ((path.length > 5) && path[1].equals("v2") && path[2].equals("subscribe"))
			{
				// /v2/subscribe/{sub}/{channels}/0?tt=...
				answer = subscribe(path[3], decode(path[4]).split(","), Long.parseLong(query.getOrDefault("tt", "0")));
			}
			else if ((path.length > 7) && path[1].equals("publish"))
			{
				// /publish/{pub}/{sub}/0/{channel}/0/{message}?meta=...&uuid=...
				long timetoken = publish(path[3], decode(path[5]), JsonParser.parseString(decode(path[7])), query.get("meta"), query.get("uuid"));
				answer = "[1,\"Sent\",\"" + timetoken + "\"]";
			}
			else if ((path.length > 1) && path[1].equals("time"))
			{
				answer = "[" + nextTimetoken() + "]";
			}
			else
			{
				// Any other request, leave or not (heartbeat, presence, history, or a publish sent
				// by POST), gets this one fixed leave answer; the real service answers each kind
				// of request in its own way.
				answer = "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}";
			}
		}
		catch (RuntimeException | InterruptedException e)
		{
			status = 400;
			// Any fault in parsing or handling gives a 400 that names only the exception class;
			// the real service answers with its own status and message for each error.
			answer = "{\"status\":400,\"error\":true,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
	}

	private synchronized long nextTimetoken()
	{
		iLastTimetoken = Math.max(iLastTimetoken + 1, System.currentTimeMillis() * 10000);
		return iLastTimetoken;
	}

	private static String matchingSubscription(String[] subscriptions, String channel)
	{
		for (String subscription : subscriptions)
		{
			if (subscription.equals(channel) || (subscription.endsWith(".*") && channel.startsWith(subscription.substring(0, subscription.length() - 1))))
			{
				return subscription;
			}
		}
		return null;
	}

	/** A long poll: the messages after timetoken on the subscribed channels, or none after a while. */
	private synchronized String subscribe(String subscribeKey, String[] channels, long timetoken) throws InterruptedException
	{
		if (timetoken == 0)
		{
			return "{\"t\":{\"t\":\"" + nextTimetoken() + "\",\"r\":1},\"m\":[]}";
		}
		long deadline = System.currentTimeMillis() + KLongPollMillis;
		JsonArray found = new JsonArray();
		long last = timetoken;
		while (found.size() == 0 && !iStopped && System.currentTimeMillis() < deadline)
		{
			for (JsonObject message : iMessages)
			{
				long messageTimetoken = message.getAsJsonObject("p").get("t").getAsLong();
				String subscription = matchingSubscription(channels, message.get("c").getAsString());
				if ((messageTimetoken > timetoken) && (subscription != null))
				{
					JsonObject copy = message.deepCopy();
					if (!subscription.equals(message.get("c").getAsString()))
					{
						copy.addProperty("b", subscription);
					}
					found.add(copy);
					last = Math.max(last, messageTimetoken);
				}
			}
			if (found.size() == 0)
			{
				wait(Math.max(1, deadline - System.currentTimeMillis()));
			}
		}
		return "{\"t\":{\"t\":\"" + last + "\",\"r\":1},\"m\":" + found + "}";
	}

	/**
	 * The publish key in the path is never read and the subscribe key is only copied into the
	 * message, so any keys are accepted; the real service refuses unknown keys.
	 */
	private synchronized long publish(String subscribeKey, String channel, JsonElement payload, String meta, String publisher)
	{
		long timetoken = nextTimetoken();
		JsonObject message = new JsonObject();
		message.addProperty("a", "0");
		message.addProperty("f", 0);
		message.addProperty("i", publisher);
		JsonObject published = new JsonObject();
		published.addProperty("t", Long.toString(timetoken));
		published.addProperty("r", 1);
		message.add("p", published);
		message.addProperty("k", subscribeKey);
		message.addProperty("c", channel);
		message.add("d", payload);
		if (meta != null)
		{
			message.add("u", JsonParser.parseString(meta));
		}
		iMessages.add(message);
		notifyAll();
		if (payload.isJsonObject())
		{
			serveTournament(subscribeKey, channel, payload.getAsJsonObject());
		}
		return timetoken;
	}

	/** The tournament server: answers on the requester's club channels, CID.UID.nt.TT, CID.UID.result, CID.UID.info. */
	private void serveTournament(String subscribeKey, String channel, JsonObject request)
	{
		String requester = (request.has("CID") && request.has("UID")) ? request.get("CID").getAsString() + "." + request.get("UID").getAsString() : null;
		if (requester == null)
		{
			return;
		}
		if (channel.equals("tournament_idv3"))
		{
			int type = request.get("TT").getAsInt();
			int id = iTournamentTypes.size() + 1;
			iTournamentTypes.put(id, type);
			JsonObject answer = new JsonObject();
			answer.addProperty("TID", id);
			publish(subscribeKey, requester + ".nt." + type, answer, null, KServerUuid);
		}
		else if (channel.equals("tournament_scorev3"))
		{
			JsonObject entry = new JsonObject();
			for (String key : new String[] { "ICON", "SCORE", "NAME" })
			{
				entry.add(key, request.get(key));
			}
			entry.add("UID", request.get("UID"));
			iScores.computeIfAbsent(request.get("TID").getAsInt(), id -> new JsonArray()).add(entry);
		}
		else if (channel.equals("tournament_resultv3") || channel.equals("tournament_infov3"))
		{
			String answerChannel = requester + (channel.equals("tournament_resultv3") ? ".result" : ".info");
			if (request.has("TID"))
			{
				publish(subscribeKey, answerChannel, result(request.get("TID").getAsInt()), null, KServerUuid);
			}
			else
			{
				JsonArray set = new JsonArray();
				for (int id : iTournamentTypes.keySet())
				{
					set.add(result(id));
				}
				JsonObject answer = new JsonObject();
				answer.add("SET", set);
				publish(subscribeKey, answerChannel, answer, null, KServerUuid);
			}
		}
	}

	/** The results of one tournament, best score first. */
	private JsonObject result(int id)
	{
		List<JsonElement> entries = new ArrayList<>();
		iScores.getOrDefault(id, new JsonArray()).forEach(entries::add);
		entries.sort((a, b) -> b.getAsJsonObject().get("SCORE").getAsInt() - a.getAsJsonObject().get("SCORE").getAsInt());
		JsonArray players = new JsonArray();
		entries.forEach(players::add);
		JsonObject result = new JsonObject();
		result.addProperty("TID", id);
		result.addProperty("TT", iTournamentTypes.getOrDefault(id, 0));
		result.addProperty("PLY", players.size());
		result.add("RES", players);
		return result;
	}
}
