// Stand-in for the test agent's status returned by a launcher: 1 passed, 2 failed, with its steps.
package com.zenrano.xagent.launcher;

import java.util.Vector;

public class CReturnStatus
{
	private short status;
	private Vector<CExecutionStep> executionStepsVector;

	public CReturnStatus(short status)
	{
		this(status, new Vector<CExecutionStep>());
	}

	public CReturnStatus(short status, Vector<CExecutionStep> executionStepsVector)
	{
		this.status = status;
		this.executionStepsVector = executionStepsVector;
	}

	public short getStatus()
	{
		return status;
	}

	public String toString()
	{
		StringBuilder text = new StringBuilder(status == 1 ? "PASSED" : status == 2 ? "FAILED" : "status " + status);
		for (CExecutionStep executionStep : executionStepsVector)
			text.append("\n  ").append(executionStep);
		return text.toString();
	}
}
