// Stand-in for the app's Parse backend: the real parse-server package on this machine's PostgreSQL,
// with files on disk and the cloud code in cloud/main.js.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const serverURL = 'http://127.0.0.1:1337/parse';

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI,
  appId: process.env.APP_ID,
  clientKey: process.env.CLIENT_KEY,
  masterKey: process.env.MASTER_KEY,
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  directAccess: false,
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
