package com.bradelia.fiveoakfree;

class ServerChannelInfo
{
    public static final int KChannelStatusDisconnected = 0;
    public static final int KChannelStatusConnecting = 1;
    public static final int KChannelStatusConnected = 2;

    /**
     * Size of the parallel club id, status and name arrays; index lp means the same club in all
     * three.
     */
    public static final int KMaxClubsForUI = 6;

    public String iOwnerId;

    public String[] iClubId = new String[KMaxClubsForUI];
    public int[] iChannelStatus = new int[KMaxClubsForUI];
    public String[] iChannelNames = new String[KMaxClubsForUI];

    public ServerChannelInfo()
    {
    }

    /**
     * Returns the first slot whose channel name equals aChannelName, or -1. Like the club id
     * search it scans all slots and skips null names.
     */
    public int SciContainsChannelName(String aChannelName)
    {
        int errIndex = -1;
        for(int lp=0; lp<KMaxClubsForUI; lp++)
        {
            String channelName = iChannelNames[lp];
            if(channelName != null)
            {
                if(channelName.equals(aChannelName) == true)
                {
                    return lp;
                }
            }
        }
        return errIndex;
    }

    /**
     * Returns the slot holding aClubId, or -1.
     */
    public int SciContainsClubId(String aClubId)
    {
        int errIndex = -1;
        for(int lp=0; lp<KMaxClubsForUI; lp++)
        {
            String clubId = iClubId[lp];
            // a reset slot leaves a gap; the clubs after it are still searched
            if(clubId == null)
            {
                continue;
            }

            if(clubId.equals(aClubId) == true)
            {
                return lp;
            }
        }
        return errIndex;
    }

    /**
     * Puts the club in the first free slot, starting it as disconnected, and returns that index;
     * returns -1 when all slots are taken. Duplicates are not checked.
     */
    public int SciAddClubId(String aClubId, String aChannelName)
    {
        for(int lp=0; lp<KMaxClubsForUI; lp++)
        {
            String clubId = iClubId[lp];
            if(clubId == null)
            {
                iClubId[lp] = aClubId;
                iChannelNames[lp] = aChannelName;
                iChannelStatus[lp] = KChannelStatusDisconnected;

                return lp;
            }
        }
        return -1;
    }

    /**
     * True when every filled slot is connected; with no clubs it is true.
     */
    public boolean SciAllClubChannelsConnected()
    {
        for(int lp=0; lp<KMaxClubsForUI; lp++)
        {
            String clubId = iClubId[lp]; 
            if(clubId != null)
            {
                if(iChannelStatus[lp] != KChannelStatusConnected)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * aChannel must be 0 to KMaxClubsForUI-1. Clearing a middle slot leaves a gap, which the scans
     * skip and SciAddClubId fills again.
     */
    public void SciResetChannel(int aChannel)
    {
        iClubId[aChannel] = null ;
        iChannelNames[aChannel] = null;
        iChannelStatus[aChannel] = KChannelStatusDisconnected;
    }

    /**
     * Slots that were never filled are also disconnected, so they are reset too, which changes
     * nothing.
     */
    public void SciResetAllDisconnectedChannels()
    {
        for(int lp=0; lp<KMaxClubsForUI; lp++)
        {
            if(iChannelStatus[lp] == KChannelStatusDisconnected)
            {
                SciResetChannel(lp);
            }
        }
    }
}
