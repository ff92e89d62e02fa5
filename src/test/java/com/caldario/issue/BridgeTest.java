package com.caldario.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.app.net.HttpImpl;

import org.junit.Test;

public class BridgeTest extends GameHarness {

	@Test
	public void agentComesFromSettings() {
		WGChannelAgent agent = WGChannelAgent.getInstance();
		assertEquals(MainAgent.class, agent.getClass());
		assertEquals("http://127.0.0.1:18080", HttpImpl.API_SERVER);
		assertEquals("0", agent.getOutLog());
	}

	@Test
	public void initializeReportsToTheGame() {
		WGChannelAgent.getInstance().initialize();
		assertEquals("init true", events.get(0));
	}
}
