/*
 * Stand-in for the real sites: one site of the stand-in answers the requests for its host.
 * Returning null means "no such page" and becomes a 404.
 */

package net.garrania.vpnfinder.standin;

interface Handler {
    Resp handle(Req r) throws Exception;
}
