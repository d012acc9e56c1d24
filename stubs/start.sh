#!/usr/bin/env bash
# The start command (README): builds the app, then runs it under Robolectric, the stand-in host, with the stand-in
# backend, and takes typed steps from standard input (see stubs/host/stubs/host/Start.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" stubs.host.Start
