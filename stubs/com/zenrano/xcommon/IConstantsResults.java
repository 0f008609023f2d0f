// Stand-in for the test agent's result constants.
package com.zenrano.xcommon;

public interface IConstantsResults
{
}
