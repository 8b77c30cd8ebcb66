package com.briverio.sogfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.briverio.sog.GameRenderer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the start and the tests share: the phone's accelerometer, the started game, the GL
 * thread's part (Robolectric gives GLSurfaceView no surface), and the lines that the engine
 * stand-in prints. The tracker stand-in answers on 127.0.0.1:80, where the hosts file points
 * its name, and keeps the requests it was sent.
 */
public abstract class GameHarness {
	static final List<String> tracked = new CopyOnWriteArrayList<String>();

	static {
		try {
			HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			tracker.createContext("/", exchange -> {
				tracked.add(exchange.getRequestURI().toString());
				byte[] answer = "answer".getBytes();
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			tracker.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final List<String> glCalls = new CopyOnWriteArrayList<String>();
	protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				glCalls.add(method.getName());
				return null;
			});
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void capturePrinted() {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				printed.write(b);
				console.write(b);
			}
		}, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/** The lines the engine stand-in printed so far, such as "SetResolution(800, 480)". */
	protected List<String> engine() {
		List<String> lines = new ArrayList<String>();
		for (String line : printed.toString().split("\n"))
			if (line.matches("\\w+\\(.*\\)"))
				lines.add(line);
		return lines;
	}

	/** Waits up to ten seconds for what another thread does, and fails if it is not done by then. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	protected ActivityController<SOGActivity> startGame() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(SOGActivity.class).setup();
	}

	protected GameRenderer renderer(SOGActivity activity) {
		return ReflectionHelpers.getField(activity.findViewById(R.id.glsurfaceview), "mRenderer");
	}

	/** The surface's size, then the first frame, which boots the engine. */
	protected GameRenderer bootEngine(SOGActivity activity) {
		GameRenderer renderer = renderer(activity);
		renderer.onSurfaceChanged(gl, 800, 480);
		renderer.onDrawFrame(gl);
		return renderer;
	}
}
