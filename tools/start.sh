#!/bin/bash
# The start command: builds, then runs the app under Robolectric with the stand-in server (stubs/host/AppSession).
# Usage: bash tools/start.sh [steps-file]   (without a file, steps are read from standard input)
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx4g --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test.classpath)" cn.valririo.www.host.AppStarter "$@"
