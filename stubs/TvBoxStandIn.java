/*
 * A plain stand-in for the TV media box, for runs and tests on this machine; it is not the box.
 *
 *   java stubs/TvBoxStandIn.java <library folder> <box name>
 *
 * HTTP on port 80 of the loopback address: a GET is answered with a file of the library folder, 404 when there is none.
 * The request's path, its slashes folded and trimmed and the rest joined by "_", followed by "?"
 * and the query when there is one, is the file's name:
 *   //videoLibrary/getMovies/?genreID=2  ->  videoLibrary_getMovies?genreID=2
 *   //status/nowPlaying                  ->  status_nowPlaying
 * UDP on port 7777 (the wildcard address, so that the discovery broadcast arrives): the probe
 * "areYouTSServer" is answered on the sender's UDP port 7779 with
 * "TheaterStation|<address>|<box name>|7777".
 * Every request is printed on standard output, one a line: "HTTP <folded path and query>" or
 * "UDP <string>".
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TvBoxStandIn {

	public static void main(String[] args) throws Exception {
		Path library = Paths.get(args[0]).toAbsolutePath().normalize();
		String boxName = args[1];

		ServerSocket http = new ServerSocket(80, 16, InetAddress.getLoopbackAddress());
		Thread httpThread = new Thread(() -> {
			while (true) {
				try {
					Socket client = http.accept();
					new Thread(() -> serve(library, client)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		httpThread.setDaemon(true);
		httpThread.start();

		DatagramSocket udp = new DatagramSocket(7777);
		System.out.println("READY");
		byte[] buffer = new byte[1500];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			udp.receive(packet);
			String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			System.out.println("UDP " + text);
			if (text.equals("areYouTSServer")) {
				String address = packet.getAddress().getHostAddress();
				byte[] reply = ("TheaterStation|" + address + "|" + boxName + "|7777").getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(reply, reply.length, packet.getAddress(), 7779));
			}
		}
	}

	/**
	 * One GET a connection: the request line and headers are read, the file or a 404 is sent and
	 * the connection is closed.
	 */
	private static void serve(Path library, Socket client) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			}
			String target = request[1].replaceFirst("^[a-z]+://[^/]*", "");
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			String query = q < 0 ? "" : target.substring(q);
			System.out.println("HTTP " + path + query);

			String name = path.replaceAll("^/|/$", "").replace('/', '_') + query;
			Path file = library.resolve(name).normalize();
			OutputStream out = socket.getOutputStream();
			if (name.isEmpty() || !file.startsWith(library) || !Files.isRegularFile(file)) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			byte[] body = Files.readAllBytes(file);
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType(body) + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.out.println("ERROR " + e);
		}
	}

	private static String contentType(byte[] body) {
		if (body.length > 3 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G') {
			return "image/png";
		}
		return body.length > 0 && body[0] == '<' ? "text/xml" : "video/mp4";
	}
}
