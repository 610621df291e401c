/**
 * The tune player used where the Nokia sound API is missing. It plays nothing.
 */
class ContinousTunePlayer{
}
