/* Stand-in for the engine library libpuffin, which can't be had here: it is empty, so loading it
   loads nothing; the engine's natives are answered by the Robolectric shadows in ../java/engine. */
