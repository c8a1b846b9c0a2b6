/*
 * Stand-in for a Solace message broker, for trying the program without one: an embedded,
 * non-persistent ActiveMQ broker named "default" (the one message VPN it serves) on
 * localhost:55555. It takes any username and password, and prints each message it receives.
 */
package standin;

import java.util.Map;

import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.Message;

public class Broker {

	/**
	 * Runs the broker until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("default");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setAdvisorySupport(false);
		broker.addConnector("tcp://localhost:55555");
		broker.setPlugins(new BrokerPlugin[] { new BrokerPlugin() {
			@Override
			public org.apache.activemq.broker.Broker installPlugin(org.apache.activemq.broker.Broker next) {
				return new BrokerFilter(next) {
					@Override
					public void send(ProducerBrokerExchange exchange, Message message) throws Exception {
						System.out.println("Received on " + message.getDestination() + " ("
								+ (message.isPersistent() ? "PERSISTENT" : "NON_PERSISTENT") + ")");
						for (Map.Entry<String, Object> property : message.getProperties().entrySet()) {
							System.out.println("  " + property.getKey() + " = " + property.getValue());
						}
						if (message instanceof ActiveMQTextMessage) {
							System.out.println(((ActiveMQTextMessage) message).getText());
						}
						super.send(exchange, message);
					}
				};
			}
		} });
		broker.start();
		System.out.println("Broker 'default' listening on localhost:55555");
		broker.waitUntilStopped();
	}
}
