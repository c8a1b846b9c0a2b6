/*
 * Drives the program through its Swing window against an embedded ActiveMQ broker. Each test calls
 * start, which runs main and finds the new frame, then sets fields by reflection, presses buttons,
 * and reads back dialog text or messages taken from the broker. startBroker opens one shared
 * session that the tests consume from. removeConfig and closeWindows reset the saved file and
 * every window between tests. Buttons that open modal dialogs are clicked later on the event
 * thread, while dialog polls until the expected dialog shows.
 */
package com.selberel.jmsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs each job of the window as main starts it, against an ActiveMQ broker on a free localhost
 * port. Works in target/, where Surefire starts the tests.
 */
class JMSPublisherTest {

	/**
	 * The window's private field names in the order that fill takes its values and that values
	 * returns them.
	 */
	private static final String[] FIELDS = { "txtHost", "txtUsername", "txtPassword", "txtVpn", "cbDestinationType",
			"txtDestinationName", "textAreaProperties", "textAreaPayload" };
	private static BrokerService broker;
	private static String host;
	private static Connection connection;
	private static Session session;

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the system pick a free port, and the actual port is read back, so Host
		// fields get a string such as "localhost:61616".
		host = "localhost:" + broker.addConnector("tcp://localhost:0").getServer().getSocketAddress().getPort();
		broker.start();
		// create=false joins the in-JVM broker named "test" without making a new one; this
		// connection is only for checking what was published.
		connection = new ActiveMQConnectionFactory("vm://test?create=false").createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterAll
	static void stopBroker() throws Exception {
		connection.close();
		broker.stop();
	}

	@BeforeEach
	void removeConfig() {
		// Deleted so each start opens with blank fields, since the closing test writes this file.
		new File("jmsconfig.pss").delete();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposes leftover dialogs too, so that start and dialog in the next test find only that
		// test's windows.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	void startShowsTheEmptyWindow() throws Exception {
		JMSPublisher window = start();
		assertTrue(window.isShowing());
		assertEquals("JMS Publisher " + Config.VERSION, window.getTitle());
		assertEquals(64, new ImageIcon(window.getIconImage()).getIconWidth());
		List<String> labels = new ArrayList<>();
		for (JLabel label : all(window, JLabel.class)) {
			labels.add(label.getText());
		}
		assertTrue(labels.containsAll(List.of("Host", "Username", "Password", "VPN", "Destination Type",
				"Destination Name", "Message Properties", "Message Payload")), labels.toString());
		for (String name : List.of("Help", "About", "Test Connection", "Publish")) {
			button(window, name);
		}
		// With no saved file, the text fields are empty and the destination type defaults to
		// QUEUE.
		assertEquals(List.of("", "", "", "", "QUEUE", "", "", ""), values(window));
	}

	@Test
	void closingSavesEveryFieldForTheNextStart() throws Exception {
		JMSPublisher window = start();
		fill(window, "h:1", "user", "secret", "vpn", "TOPIC", "dest", "k=v", "{}");
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertFalse(window.isDisplayable());
		// ISO_8859_1 maps each byte to one char, so the search checks the raw file bytes for the
		// password.
		assertFalse(new String(Files.readAllBytes(Paths.get("jmsconfig.pss")), StandardCharsets.ISO_8859_1).contains("secret"));
		// The next start is a new run, with no key left over from this one.
		Field key = Config.class.getDeclaredField("key");
		key.setAccessible(true);
		key.set(null, null);
		// Reading the values back from a fresh window shows that loading reverses what closing
		// saved.
		assertEquals(List.of("h:1", "user", "secret", "vpn", "TOPIC", "dest", "k=v", "{}"), values(start()));
	}

	@Test
	void testConnectionReportsSuccess() throws Exception {
		JMSPublisher window = start();
		// VPN "test" equals the broker name, the one non-empty VPN that
		// SolConnectionFactory.createConnection accepts.
		fill(window, host, "user", "secret", "test", "QUEUE", "", "", "");
		click(button(window, "Test Connection"));
		assertEquals("Connection Successful", message("Success"));
	}

	@Test
	void testConnectionShowsTheErrorOfAWrongHost() throws Exception {
		JMSPublisher window = start();
		// Port 1 has no listener, so connecting fails and the error dialog shows the refusal.
		fill(window, "localhost:1", "user", "secret", "test", "QUEUE", "", "", "");
		click(button(window, "Test Connection"));
		assertTrue(message("Error").contains("Connection refused"));
	}

	@Test
	void publishSendsTheConfirmedTextWithItsProperties() throws Exception {
		JMSPublisher window = start();
		fill(window, host, "user", "secret", "test", "QUEUE", "orders", "a=b=c\nskipped\n url = http://h?a=1 ", "draft");
		publish(window, "confirmed");
		// receive returns null after 5 seconds with no message, and the cast and getText then fail
		// the test.
		TextMessage message = (TextMessage) session.createConsumer(session.createQueue("orders")).receive(5000);
		assertEquals("confirmed", message.getText());
		assertEquals("b=c", message.getStringProperty("a"));
		assertEquals("http://h?a=1", message.getStringProperty("url"));
		assertFalse(message.propertyExists("skipped"));
		assertEquals(DeliveryMode.NON_PERSISTENT, message.getJMSDeliveryMode());
	}

	@Test
	void publishToATopicSelection() throws Exception {
		// A non-durable topic consumer gets only messages sent after it exists, so it is created
		// before publishing.
		MessageConsumer consumer = session.createConsumer(session.createTopic("news"));
		JMSPublisher window = start();
		fill(window, host, "user", "secret", "", "TOPIC", "news", "", "headline");
		publish(window, "headline");
		assertEquals("headline", ((TextMessage) consumer.receive(5000)).getText());
	}

	@Test
	void aboutShowsVersionAndBuild() throws Exception {
		JMSPublisher window = start();
		click(button(window, "About"));
		String text = message("About");
		assertTrue(text.contains(Config.VERSION) && text.contains(Config.BUILD_NO), text);
	}

	/** Starts the program as a user does and returns its window. */
	private static JMSPublisher start() throws Exception {
		// Running an empty task with invokeAndWait returns only after every task queued earlier on
		// the event thread has run, so anything main queued there is finished first.
		JMSPublisher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Frame frame : Frame.getFrames()) {
			// Frame.getFrames still lists frames disposed by earlier tests, and isDisplayable
			// skips them.
			if (frame instanceof JMSPublisher && frame.isDisplayable()) {
				return (JMSPublisher) frame;
			}
		}
		return fail("no window");
	}

	/** Publishes through the Confirm dialog, after editing its text. */
	private static void publish(JMSPublisher window, String text) throws Exception {
		// Clicking happens through invokeLater because the modal Confirm dialog would block
		// invokeAndWait; dialog then polls for it.
		click(button(window, "Publish"));
		JDialog confirm = dialog("Confirm");
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) field(window, "editor")).setText(text);
			button(confirm, "Send").doClick();
		});
		assertFalse(confirm.isDisplayable());
	}

	private static void fill(JMSPublisher window, String... values) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Values are matched to FIELDS by index, so passing fewer than eight throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < FIELDS.length; i++) {
				Object field = field(window, FIELDS[i]);
				if (field instanceof JComboBox) {
					((JComboBox<?>) field).setSelectedItem(values[i]);
				} else {
					((JTextComponent) field).setText(values[i]);
				}
			}
		});
	}

	private static List<Object> values(JMSPublisher window) {
		List<Object> values = new ArrayList<>();
		for (String name : FIELDS) {
			Object field = field(window, name);
			values.add(field instanceof JComboBox ? ((JComboBox<?>) field).getSelectedItem() : ((JTextComponent) field).getText());
		}
		return values;
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField searches only the owner's own class, not its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void click(JButton button) {
		// Not waited on, because the click may open a modal dialog that keeps the event thread's
		// task running.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static JButton button(Container container, String text) {
		for (JButton button : all(container, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return fail("no button " + text);
	}

	/**
	 * Depth-first: a container is added before the components nested inside it.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	/** Waits for the showing dialog with this title. */
	private static JDialog dialog(String title) throws Exception {
		// Tries 100 times at 100 ms apart, so a dialog has about ten seconds to appear.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		return fail("no dialog " + title);
	}

	/** Closes the message dialog with this title and returns its message. */
	private static String message(String title) throws Exception {
		JDialog dialog = dialog(title);
		// String.valueOf also handles a non-string message; disposing the dialog lets the click
		// task that opened it finish.
		String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(dialog::dispose);
		return message;
	}
}
