#!/bin/bash
# Starts the app as a TV box runs it (README, "Start the app"): builds it, then runs the box
# stand-in standin.TvBox with the server stand-in on the data folder given (default: the tests' one).
set -euo pipefail
cd "$(dirname "$0")/.."
DATA=$(realpath "${1:-src/test/resources/provider}")
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null >&2
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Dtvbox.data="$DATA" \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" standin.TvBox
