package com.landicorp.robert.comm.api;

/**
 * Stand-in for the card reader vendor's comm library (not served here): a reader found by the
 * search, with the channel it talks on.
 */
public class DeviceInfo {

	public enum CommunicationChannel {
		AUDIO, BLUETOOTH
	}

	private final String name;
	private final String identifier;
	private final CommunicationChannel devChannel;

	public DeviceInfo(String name, String identifier, CommunicationChannel devChannel) {
		this.name = name;
		this.identifier = identifier;
		this.devChannel = devChannel;
	}

	public String getName() {
		return name;
	}

	/**
	 * The Bluetooth address that openDevice takes.
	 */
	public String getIdentifier() {
		return identifier;
	}

	public CommunicationChannel getDevChannel() {
		return devChannel;
	}
}
