package zone

/** Démarre le compte officiel. */
fun startOfficial() { Official.start() }
