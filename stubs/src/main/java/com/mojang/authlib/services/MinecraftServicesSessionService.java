// Stand-in for Mojang authlib's MinecraftServicesSessionService (sign-in service, not rebuilt): refuses every join, no session server here.
package com.mojang.authlib.services;

import java.util.UUID;

import com.mojang.authlib.exceptions.AuthenticationException;

public class MinecraftServicesSessionService {
    public void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException {
        throw new AuthenticationException("no session server");
    }
}
