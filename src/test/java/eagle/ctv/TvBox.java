package eagle.ctv;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs stubs/TvBoxStandIn.java once for all tests, on a library folder that the tests write, and
 * keeps the lines it prints.
 */
public final class TvBox {
	/**
	 * One process serves every test in the JVM. Each start() only empties it.
	 */
	private static TvBox box;

	private final Path library;
	private Process process;
	private final List<String> lines = new ArrayList<String>();

	private TvBox(Path library) {
		this.library = library;
	}

	/** The running stand-in, with an empty library and no lines. */
	public static synchronized TvBox start() throws Exception {
		if (box == null) {
			box = new TvBox(Files.createTempDirectory("tvbox"));
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process process = new ProcessBuilder(java, "stubs/TvBoxStandIn.java", box.library.toString(), Phone.BOX_NAME)
					.redirectErrorStream(true).start();
			box.process = process;
			// The process ends when the test JVM exits, even without stop().
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread(() -> {
				try {
					for (String line = out.readLine(); line != null; line = out.readLine()) {
						// All access to lines locks the list itself.
						synchronized (box.lines) {
							box.lines.add(line);
						}
					}
				} catch (IOException e) {
					// the stand-in has ended
				}
			});
			// A daemon thread, so reading does not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
			// READY is printed once both sockets are bound.
			box.await("READY");
			// A first probe warms the stand-in up: SettingsPage waits only 50 ms for its answer.
			try (DatagramSocket probe = new DatagramSocket()) {
				byte[] text = "areYouTSServer".getBytes(StandardCharsets.UTF_8);
				probe.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), 7777));
			}
			box.await("UDP areYouTSServer");
		}
		// Every start() empties the library and forgets the lines, including the warm-up probe, so
		// no test sees another's files or requests.
		box.clear();
		return box;
	}

	/** The box switched off; the next start switches it on again. */
	public static synchronized void stop() throws InterruptedException {
		box.process.destroy();
		// Waits for the process to end so that a new start does not meet the old one still holding
		// its ports.
		box.process.waitFor();
		box = null;
	}

	/**
	 * A slow box chosen: it takes connections on port 80 of 127.0.0.2 and answers none; it closes
	 * the given time after the first one came, or when the caller closes it. Its keys reach the
	 * stand-in, which takes UDP on every address.
	 */
	public static ServerSocket slowBox(final long millis) throws IOException {
		final ServerSocket silent = new ServerSocket(80, 16, InetAddress.getByName("127.0.0.2"));
		Thread holder = new Thread(() -> {
			// Only the first connection is accepted and held. Later ones wait in the backlog
			// unanswered until the socket closes.
			try (Socket first = silent.accept()) {
				Thread.sleep(millis);
				silent.close();
			} catch (Exception e) {
				// closed already
			}
		});
		holder.setDaemon(true);
		holder.start();
		Phone.chooseBox("127.0.0.2");
		return silent;
	}

	public void put(String name, String content) throws IOException {
		put(name, content.getBytes(StandardCharsets.UTF_8));
	}

	public void put(String name, byte[] content) throws IOException {
		Files.write(library.resolve(name), content);
	}

	public void remove(String name) throws IOException {
		Files.deleteIfExists(library.resolve(name));
	}

	private void clear() throws IOException {
		for (File file : library.toFile().listFiles()) {
			file.delete();
		}
		synchronized (lines) {
			lines.clear();
		}
	}

	public boolean saw(String line) {
		synchronized (lines) {
			return lines.contains(line);
		}
	}

	public int count(String line) {
		synchronized (lines) {
			int n = 0;
			for (String l : lines) {
				if (l.equals(line)) {
					n++;
				}
			}
			return n;
		}
	}

	/** Waits, idling the phone's main looper, until the stand-in has printed this line. */
	public void await(final String line) {
		// The message is built at the call, so on a timeout it lists the lines seen before the
		// wait began.
		Phone.waitFor(line + " in " + lines, () -> saw(line));
	}
}
