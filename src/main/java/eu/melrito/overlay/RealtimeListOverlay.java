package eu.melrito.overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RealtimeOverlay per unit id in a map, so callers can look up, replace or clear each
 * unit's realtime overlay.
 */
public class RealtimeListOverlay
{
    public Map realtimeList = new HashMap<Integer,RealtimeOverlay>();

    public void clear()
    {
        // Calls clear on every overlay but leaves all entries in the map.
        for (Object overlay : realtimeList.values())
        {
            ((RealtimeOverlay)overlay).clear();
        }
    }


    public RealtimeOverlay get(int unitID)
    {
        // The int id is boxed to Integer to match the stored keys; an unknown id returns null.
        return (RealtimeOverlay) realtimeList.get(unitID);
    }

    public Map getRealtimeList()
    {
        return realtimeList;
    }

    public void set(Integer unitID, RealtimeOverlay realtimeOverlay)
    {
        realtimeList.remove(unitID);
        realtimeList.put(unitID,realtimeOverlay);
    }

    public void setRealtimeList(Map realtimeList)
    {
        // The values in the new map must be RealtimeOverlay instances, because clear and get cast
        // them.
        this.realtimeList = realtimeList;
    }
}
