package net.mivorio.dev260045.app472732;

/** The holder that a network's ad is loaded into; the networks here never load one. */
interface AdContainer {
}
