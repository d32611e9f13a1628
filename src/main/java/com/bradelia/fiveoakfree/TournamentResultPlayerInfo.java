/*
 * Holds one player's score, uid, name and icon number for a tournament result.
 */
package com.bradelia.fiveoakfree;

class TournamentResultPlayerInfo
{
    public int iScore;
    String iPlayerUid;
    String iPlayerName;
    public int iPlayerIcon;
}
