package net.mivorio.dev260045.app472732;

/** Stand-in for one of the ad networks AdFallbackManager holds (ads are not rebuilt): shows nothing. */
final class NetworkPrimary extends AdNetwork {
}
