package com.dravaria.net2;

import com.dravaria.crypto.PacketCipher;

/**
 * Encrypts the portal password block with the SDK's packet cipher (see PacketCipher).
 */
public final class Encryptor extends PacketCipher
{
}
