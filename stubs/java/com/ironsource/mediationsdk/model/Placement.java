// Stand-in for Placement of ironSource's mediation SDK (com.ironsource.sdk:mediationsdk), which can't be had here.
package com.ironsource.mediationsdk.model;

public class Placement
{
}
