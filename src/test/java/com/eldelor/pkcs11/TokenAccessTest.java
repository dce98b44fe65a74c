package com.eldelor.pkcs11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Hardware token and OS key store access with neither present: no token is selected, and the OS key store
 * reports the code's "key store not available" error.
 */
public class TokenAccessTest
{
    @Test
    public void noTokenAndNoOsKeyStore() throws Exception
    {
        assertNull(PKCS11Util.selectToken(new Module()));
        try
        {
            new TokenSunMSCAPI().getCertificate();
            fail("no Windows key store here");
        }
        catch (PKCS11Exception expected)
        {
            assertEquals(3201, expected.getErrorCode());
        }
    }
}
