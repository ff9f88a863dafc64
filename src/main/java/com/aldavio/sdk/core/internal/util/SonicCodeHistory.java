/*
 * Remembers heard signal codes for a timeout window so repeats within it can be detected. The list
 * keeps entries newest first for expiry, and the set answers membership through SignalCodeHeard's
 * equals and hashCode.
 */
package com.aldavio.sdk.core.internal.util;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.objects.SignalCodeHeard;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class SonicCodeHistory 
{
    LinkedList<SignalCodeHeard> mList;
    Set<SignalCodeHeard> mCodes;
    
    Long signalHeardCodeTimeout = Constants.SIGNAL_HEARD_REPORT_CODE_TIMEOUT;
    
    
    public SonicCodeHistory(Long signalHeardCodeTimeout)
    {
        mList = new LinkedList<SignalCodeHeard>();
        mCodes = new HashSet<SignalCodeHeard>();
        
        this.signalHeardCodeTimeout = signalHeardCodeTimeout;
    }
    
    /**
     * Removes entries from the tail, the oldest insertion, and stops at the first one still within
     * the timeout, so it relies on insertion order matching getTime order.
     */
    private void cleanCodes()
    {
        long now = System.currentTimeMillis();
        
        while(!mList.isEmpty() && mList.getLast().getTime() + this.signalHeardCodeTimeout < now)
        {
            mCodes.remove(mList.getLast());
            mList.removeLast();
        }
    }
    
    public synchronized void addCode(SignalCodeHeard code)
    {
        mList.add(0, code);
        mCodes.add(code);
        
        if(mList.size() > 0)
        {
            cleanCodes();
        }
    }
    
    public synchronized void clear()
    {
        mCodes.clear();
        mList.clear();
    }
    
    /**
     * Example with timeout 5000: a code stored at 1000 and checked at 4000 returns true. Checked
     * at 7000, 1000+5000 < 7000 expires it, so it is stored again and false is returned.
     */
    public synchronized boolean hasHeardCodeAlready(SignalCodeHeard code)
    {
        if(mCodes.contains(code))
        {
            cleanCodes();
            
            if(mCodes.contains(code))
            {
                return true;
            }
        }
        addCode(code);
        return false;
    }
}
