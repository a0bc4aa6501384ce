// Stands in for the app's chat server: socket.io on 127.0.0.1:5010, storing messages in the API's store.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.Map;

public class Chat
{
	static void start(Api api)
	{
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(5010);
		config.getSocketConfig().setReuseAddress(true);
		SocketIOServer server = new SocketIOServer(config);

		// add user: the socket joins its member's room and gets the newest page of the pair
		server.addEventListener("add user", Object.class, (client, data, ack) ->
		{
			Map<String, Object> d = map(data);
			int from = Api.num(text(d, "from_id")), to = Api.num(text(d, "to_id"));
			client.joinRoom("member" + from);
			client.sendEvent("chat history", Map.of("response", api.history(from, to, Api.num(text(d, "pageno")))));
		});
		server.addEventListener("old messages", Object.class, (client, data, ack) ->
		{
			Map<String, Object> d = map(data);
			client.sendEvent("old messages", Map.of("response",
				api.history(Api.num(text(d, "from_id")), Api.num(text(d, "to_id")), Api.num(text(d, "pageno")))));
		});
		server.addEventListener("send message", Object.class, (client, data, ack) ->
		{
			Map<String, Object> d = map(data);
			// the app sends a text Java-escaped, a picture's URL as it is
			int isImage = Api.num(text(d, "is_image"));
			String message = isImage == 0 ? StringEscapeUtils.unescapeJava(text(d, "message")) : text(d, "message");
			Api.Msg m = api.addMessage(Api.num(text(d, "from_id")), Api.num(text(d, "to_id")), message, isImage);
			server.getRoomOperations("member" + m.from, "member" + m.to).sendEvent("receive message", Api.message(m));
		});
		server.start();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object data) throws Exception
	{
		if (data instanceof String)
			data = Main.JSON.readValue((String) data, Map.class);
		return data instanceof Map ? (Map<String, Object>) data : Map.of();
	}

	static String text(Map<String, Object> d, String key)
	{
		Object v = d.get(key);
		return v == null ? "" : v.toString();
	}
}
