package com.caldario.issue;

/**
 * Agent used when no agent is configured: a channel without an SDK. It has a single account, which
 * the game logs in itself, and it can not take payments.
 */
public final class DefaultWGChannelAgent extends WGChannelAgent
{
	@Override
	public void initialize()
	{
		triggerInitializedEvent(false);
	}
	
	@Override
	public void login(String extraJson)
	{
		// No channel account: the game uses its own login.
	}
	
	@Override
	public void logout(String extraJson)
	{
		triggerLogoutEvent();
	}
	
	@Override
	public void pay(String cpOrderId, String extraJson, String productId, double productPrice)
	{
		triggerPayEvent(false, cpOrderId, productId, null);
	}
}
