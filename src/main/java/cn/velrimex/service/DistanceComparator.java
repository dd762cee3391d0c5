/*
 * Orders TicketAgent objects by ascending distance, so a sort puts the nearest agent first.
 */
package cn.velrimex.service;

import java.util.Comparator;

import cn.velrimex.model.TicketAgent;

/**
 * 
 * 按距离远近比较，从小到大
 * 
 */
class DistanceComparator implements Comparator {

	final TicketAgentService agentService;

	DistanceComparator(TicketAgentService agentService) {
		this.agentService = agentService;
	}

	public int compareDistance(TicketAgent t1, TicketAgent t2) {
		// Comparing rather than subtracting the doubles gives exactly 1, -1 or 0.
		return t1.getDistance() > t2.getDistance() ? 1
				: t1.getDistance() < t2.getDistance() ? -1 : 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareDistance((TicketAgent) o1, (TicketAgent) o2);
	}
}
