#!/usr/bin/env bash
# The start command (README): builds the app, then runs it under Robolectric, the stand-in host, with the stand-in
# backend, and takes typed steps from standard input (see stubs/host/stubs/host/Start.java).
set -euo pipefail
cd "$(dirname "$0")/.."
# The build gets no standard input: the typed steps are for the app.
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
# The phone's PATH (no host su for the root check to find) and the JVM options, as in the surefire configuration.
PHONE_PATH=/product/bin:/apex/com.android.runtime/bin:/apex/com.android.art/bin:/system_ext/bin:/system/bin:/system/xbin:/odm/bin:/vendor/bin:/vendor/xbin
exec env PATH="$PHONE_PATH" "$(command -v java)" -Drobolectric.usePreinstrumentedJars=false \
  --add-opens java.base/java.net=ALL-UNNAMED "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" stubs.host.Start
