#!/usr/bin/env bash
# The start command: builds the app, then starts the stand-in backend and the app in Robolectric through the
# launcher (stubs-launcher/io/aida/plato/Device.java), which prints each screen and reads from standard input
# what a person does: tap <id-name>, type <id-name> <text>, back. Extra arguments go to both mvn runs.
# The build reads no input (its aapt step would take it), so standard input is left to the launcher.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile "$@" </dev/null
exec mvn -B -q initialize exec:java "$@"
