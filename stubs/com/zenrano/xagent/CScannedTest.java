// Stand-in for the test agent's description of a test found by a launcher's scan.
package com.zenrano.xagent;

public class CScannedTest
{
}
