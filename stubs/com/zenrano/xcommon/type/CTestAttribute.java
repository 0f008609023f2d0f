// Stand-in for the test agent's test attribute.
package com.zenrano.xcommon.type;

public class CTestAttribute
{
}
