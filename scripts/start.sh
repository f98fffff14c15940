#!/usr/bin/env bash
# The start command: builds the app, then starts the stand-in backend and the app in Robolectric through the
# launcher (stubs-launcher/io/aida/plato/Device.java), which prints each screen and reads from standard input
# what a person and the device do, one command a line (listed in Device's top comment and the README).
# Extra arguments go to both mvn runs. The build reads no input (its aapt step would take it), so standard input is
# left to the launcher. Robolectric closes file descriptors through java.io's internals, opened to it here.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile "$@" </dev/null
export MAVEN_OPTS="${MAVEN_OPTS:-} --add-opens=java.base/java.io=ALL-UNNAMED"
exec mvn -B -q initialize exec:java "$@"
