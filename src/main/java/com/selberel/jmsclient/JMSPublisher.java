/*
 * A Swing window that edits broker connection settings, message properties and a text payload,
 * tests a connection, and publishes one text message to a queue or topic. The constructor builds
 * the widgets, then readConfig fills them from the sealed settings file; closing the window runs
 * writeConf to store them again before disposing. Publish opens a modal dialog from
 * prepareMessage, whose Send button hands the possibly edited payload to publishTextMessage.
 * checkConnection and publishTextMessage read the host, VPN, user and password from the text
 * fields as they stand, not from config.
 */
package com.selberel.jmsclient;

import com.solacesystems.jms.SolConnectionFactory;
import com.solacesystems.jms.SolJmsUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

import javax.crypto.SealedObject;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

public class JMSPublisher extends JFrame {

	private static final long serialVersionUID = 1L;
	private JTextField txtHost;
	private JTextField txtUsername;
	private JTextField txtPassword;
	private JTextField txtVpn;
	private JTextField txtDestinationName;
	private JComboBox<String> cbDestinationType;
	/**
	 * Filled by readConfig, or created empty there when nothing could be read; writeConf copies
	 * the fields into it and seals it.
	 */
	private JmsConfig config;
	private String payloadData;
	private String propertiesData;
	private JButton btnTestConn;
	private JButton btnGetHelp;
	private JButton btnPublish;
	/**
	 * Model of cbDestinationType; publishTextMessage reads the selection from here, and "QUEUE" is
	 * the only value that yields a queue.
	 */
	private DefaultComboBoxModel<String> cbModel;
	/**
	 * Replaced on each prepareMessage call; the Send button reads the text from it.
	 */
	private RSyntaxTextArea editor;
	private RSyntaxTextArea textAreaPayload;
	private RSyntaxTextArea textAreaProperties;
	private static final Logger logger = LogManager.getLogger(JMSPublisher.class);

	/**
	 * Starts the program: the frame is created on the event queue, and shows itself.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new JMSPublisher();
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public JMSPublisher() {
		getContentPane().setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		setTitle("JMS Publisher " + Config.VERSION);
		setType(Window.Type.POPUP);
		setResizable(false);
		setSize(500, 600);
		// With no layout manager, every component is placed by absolute setBounds or setLocation
		// inside the 500 by 600 frame.
		getContentPane().setLayout(null);
		setLocationRelativeTo(null);
		// The frame does not close itself; the windowClosing listener added below saves first and
		// then disposes it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setIconImage(Config.getImageResource(null, "icon-64.png"));
		initComponents();
		setVisible(true);
		// The first element added becomes the selected item of a DefaultComboBoxModel, so "QUEUE"
		// is selected until readConfig says otherwise.
		cbModel = new DefaultComboBoxModel<String>();
		cbModel.addElement("QUEUE");
		cbModel.addElement("TOPIC");

		cbDestinationType.setModel(cbModel);

		btnPublish = new JButton("Publish");
		btnPublish.setBounds(373, 537, 111, 23);
		getContentPane().add(btnPublish);

		textAreaPayload = new RSyntaxTextArea();
		textAreaPayload.setToolTipText("Message Payload");
		textAreaPayload.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textAreaPayload.setCodeFoldingEnabled(true);
		RTextScrollPane payloadsp = new RTextScrollPane(textAreaPayload);
		payloadsp.setBounds(10, 367, 474, 153);
		getContentPane().add(payloadsp);

		textAreaProperties = new RSyntaxTextArea();
		textAreaProperties.setToolTipText("Properties");
		textAreaProperties.setHighlightCurrentLine(false);
		textAreaProperties.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
		textAreaProperties.setCodeFoldingEnabled(true);
		RTextScrollPane propertiesp = new RTextScrollPane(textAreaProperties);
		propertiesp.setBounds(10, 217, 473, 125);
		getContentPane().add(propertiesp);

		JButton btnAbout = new JButton("About");
		btnAbout.setBounds(101, 537, 89, 23);
		btnAbout.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				JOptionPane.showMessageDialog(null, "JMS Publisher\nVersion "+Config.VERSION+"\nBuild : "+Config.BUILD_NO,
						"About", JOptionPane.INFORMATION_MESSAGE, null);

			}
		});
		getContentPane().add(btnAbout);

		JLabel lblNewLabel = new JLabel("Message Payload");
		lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblNewLabel.setBounds(10, 348, 135, 14);
		getContentPane().add(lblNewLabel);

		JLabel lblNewLabel_1 = new JLabel("Message Properties");
		lblNewLabel_1.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblNewLabel_1.setBounds(13, 196, 135, 14);
		getContentPane().add(lblNewLabel_1);

		btnPublish.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				prepareMessage();
			}
		});

		// Must run after the combo model and both text areas exist, because it selects the
		// destination type and sets text in them.
		readConfig();

		btnGetHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Where browsing is unsupported, the Help button does nothing.
				if (Desktop.isDesktopSupported()
						&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI(Config.HELP_URL));
					} catch (Exception e1) {
						logger.error(e1);
					}
				}
			}
		});

		btnTestConn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				checkConnection();
			}
		});

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The result only chooses the log line; the window is disposed whether saving
				// worked or not.
				if (writeConf()) {
					logger.info("Save success");
				} else {
					logger.error("Save Failed");
				}
				e.getWindow().dispose();
			}
		});
	}

	private void initComponents() {
		// The TextField constructor sets bounds (155, 37, 329, 20), and setLocation then moves the
		// field to (155, 10), keeping the width of 329 and height of 20.
		txtHost = new TextField(10, 155, 37, 329, 20);
		txtHost.setLocation(155, 10);
		getContentPane().add(txtHost);

		txtUsername = new TextField(10, 155, 68, 329, 20);
		txtUsername.setLocation(155, 41);
		getContentPane().add(txtUsername);

		// Kept as a plain JTextField reference, so getText is what reads the password elsewhere.
		txtPassword = new JPasswordField();
		txtPassword.setColumns(10);
		txtPassword.setBounds(155, 72, 329, 20);
		getContentPane().add(txtPassword);

		txtVpn = new TextField(10, 155, 130, 329, 20);
		txtVpn.setLocation(155, 103);
		getContentPane().add(txtVpn);

		cbDestinationType = new JComboBox<String>();
		cbDestinationType.setBounds(155, 134, 329, 20);
		getContentPane().add(cbDestinationType);

		txtDestinationName = new TextField(10, 155, 192, 329, 20);
		txtDestinationName.setLocation(155, 165);
		getContentPane().add(txtDestinationName);

		btnTestConn = new JButton("Test Connection");
		btnTestConn.setBounds(261, 537, 111, 23);
		getContentPane().add(btnTestConn);

		btnGetHelp = new JButton("Help");
		btnGetHelp.setBounds(10, 537, 89, 23);
		getContentPane().add(btnGetHelp);

		// The labels sit at x 23, to the left of the fields at x 155.
		getContentPane().add(MyComponentBuilder.createLabel("Host", 23, 15, 122, 14));
		getContentPane().add(MyComponentBuilder.createLabel("Username", 23, 41, 122, 14));
		getContentPane().add(MyComponentBuilder.createLabel("Password", 23, 72, 122, 14));
		getContentPane().add(MyComponentBuilder.createLabel("VPN", 23, 105, 122, 14));
		getContentPane().add(MyComponentBuilder.createLabel("Destination Type", 23, 134, 122, 14));
		getContentPane().add(MyComponentBuilder.createLabel("Destination Name", 23, 165, 122, 14));
	}

	/**
	 * Reads jmsconfig.pss from ROOT_PATH. A missing, unreadable or unopenable file is only logged,
	 * leaving the fields empty, and config then starts as a new JmsConfig so that writeConf always
	 * has an object to fill.
	 */
	private void readConfig() {
		try (FileInputStream fileInput = new FileInputStream(new File(Config.ROOT_PATH + "jmsconfig.pss"))) {
			if (fileInput != null) {
				ObjectInputStream objectInput = new ObjectInputStream(fileInput);
				// A file saved before sealing holds the JmsConfig itself.
				Object saved = objectInput.readObject();
				// Any object that is neither a SealedObject nor a JmsConfig fails this cast; the
				// exception is caught and logged below.
				config = saved instanceof SealedObject ? Config.decryptObject((SealedObject) saved) : (JmsConfig) saved;
				txtUsername.setText(config.getUsername());
				txtPassword.setText(config.getPassword());
				txtHost.setText(config.getHost());
				txtVpn.setText(config.getVpn());
				// The combo box is not editable, so a saved value other than QUEUE or TOPIC leaves
				// the current selection unchanged.
				cbDestinationType.setSelectedItem(config.getDestType());
				txtDestinationName.setText(config.getDestName());
				payloadData = config.getPayloadData();
				propertiesData = config.getPropertiesData();
				textAreaPayload.setText(payloadData);
				textAreaProperties.setText(propertiesData);
				objectInput.close();
				fileInput.close();
			}
		} catch (Exception e) {
			logger.error(e);
		}
		// E.g. on first start no file exists: FileNotFoundException is logged, config is still
		// null here, and an empty JmsConfig is created.
		if (config == null) {
			config = new JmsConfig();
		}

	}

	/**
	 * Copies every field back into config and serialises the whole object, password included,
	 * sealed by Config.encryptObject, replacing the previous file.
	 */
	private boolean writeConf() {
		// Opening the stream empties the file at once, so if sealing fails later, false is
		// returned and the earlier contents are no longer there.
		try (FileOutputStream fileOutput = new FileOutputStream(new File(Config.ROOT_PATH + "jmsconfig.pss"))) {
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			config.setDestName(txtDestinationName.getText());
			// The model holds only strings, so the cast holds.
			config.setDestType((String) cbDestinationType.getSelectedItem());
			config.setHost(txtHost.getText());
			config.setPassword(txtPassword.getText());
			config.setVpn(txtVpn.getText());
			config.setUsername(txtUsername.getText());
			config.setPayloadData(textAreaPayload.getText());
			config.setPropertiesData(textAreaProperties.getText());
			// Written as a SealedObject, the form that readConfig recognises with instanceof.
			objectOutput.writeObject(Config.encryptObject(config));
			objectOutput.close();
			fileOutput.close();
			return true;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * Runs on the event thread, so the window does not respond until the connection attempt
	 * returns. On success the connection is closed at once; any exception's message is shown in an
	 * error dialog.
	 */
	private void checkConnection() {
		try {
			SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();

			connectionFactory.setHost(txtHost.getText());
			connectionFactory.setVPN(txtVpn.getText());
			connectionFactory.setUsername(txtUsername.getText());
			connectionFactory.setPassword(txtPassword.getText());

			Connection connection = connectionFactory.createConnection();
			connection.close();
			JOptionPane.showMessageDialog(this, "Connection Successful", "Success", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			logger.error(e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens a connection, session and producer for a single message and closes them after sending,
	 * or after a failure. If an exception is thrown, the caller only logs and shows it.
	 */
	private void publishTextMessage(String msg) throws Exception {

		SolConnectionFactory connectionFactory = SolJmsUtility.createConnectionFactory();

		connectionFactory.setHost(txtHost.getText());
		connectionFactory.setVPN(txtVpn.getText());
		connectionFactory.setUsername(txtUsername.getText());
		connectionFactory.setPassword(txtPassword.getText());

		Connection connection = connectionFactory.createConnection();
		try {
			// Non-transacted with auto acknowledge, so the send takes effect without a commit.
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination destination = null;
			// Any selection other than "QUEUE" sends to a topic of that name.
			if (cbModel.getSelectedItem().equals("QUEUE")) {
				destination = session.createQueue(txtDestinationName.getText());
			} else {
				destination = session.createTopic(txtDestinationName.getText());
			}

			MessageProducer messageProducer = session.createProducer(destination);

			TextMessage message = session.createTextMessage(msg);

			// Each non-blank "key=value" line becomes a string property
			String propertiesStr = textAreaProperties.getText();
			if (propertiesStr != null && !propertiesStr.trim().equals("")) {
				// Splits only on \n; a \r left by Windows line endings is removed by the trims
				// below.
				for (String line : propertiesStr.split("\\n")) {
					if (!line.trim().equals("")) {
						// Split at the first "=" only, so "a=b=c" sets property a to "b=c". A line with
						// no "=" is skipped.
						String[] p = line.split("=", 2);
						if (p.length > 1) {
							// Setting the same key again replaces the value, so the lines "k=1"
							// and "k=2" leave k as "2".
							message.setStringProperty(p[0].trim(), p[1].trim());
						}
					}
				}

			}
			// Non-persistent delivery at default priority; a time to live of 0 means the message
			// never expires.
			messageProducer.send(destination, message, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,
					Message.DEFAULT_TIME_TO_LIVE);

			logger.info("Sent successfully.");

			// These closes run only after a successful send.
			messageProducer.close();
			session.close();
		} finally {
			// Closing the connection also closes its session and producer when a step fails.
			connection.close();
		}
	}

	/**
	 * Shows a modal confirm dialog seeded with the payload. Edits made in the dialog are sent but
	 * not copied back to textAreaPayload, so writeConf saves the main text area's contents.
	 */
	private void prepareMessage() {
		JDialog confirmDialog = new JDialog();
		confirmDialog.setTitle("Confirm");
		JPanel p1 = new JPanel(new BorderLayout());
		JLabel lbl = new JLabel();
		editor = new RSyntaxTextArea();
		editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		editor.setCodeFoldingEnabled(true);
		RTextScrollPane sp = new RTextScrollPane(editor);
		editor.setText(textAreaPayload.getText());
		JButton btnSend = new JButton("Send");
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					publishTextMessage(editor.getText());
				} catch (Exception e1) {
					logger.error(e1);
					JOptionPane.showMessageDialog(null, e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE, null);
				}
				// Reached after success and after the error dialog alike, so the confirm dialog
				// always closes after Send.
				confirmDialog.dispose();
			}
		});
		// Shows only the destination name, not whether it is a queue or topic.
		lbl.setText("Publishing below message to " + txtDestinationName.getText());
		p1.add(lbl, BorderLayout.NORTH);
		p1.add(sp, BorderLayout.CENTER);
		p1.add(btnSend, BorderLayout.SOUTH);
		confirmDialog.setSize(500, 300);
		confirmDialog.getContentPane().add(p1);
		confirmDialog.setLocationRelativeTo(null);
		confirmDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Set before setVisible so that setVisible blocks the caller until the dialog is disposed.
		confirmDialog.setModal(true);
		confirmDialog.setVisible(true);

	}
}
