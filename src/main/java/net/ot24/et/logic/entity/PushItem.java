package net.ot24.et.logic.entity;

/** A push channel the main screen subscribes to. */
public class PushItem {
	private String team;

	public PushItem() {
	}

	public PushItem(String team) {
		this.team = team;
	}

	public String getTeam() {
		return team;
	}
}
